/*
 * Records one workbook problem by sheet, row and field, with a message and severity.
 */
package com.belretix.selfmediastats.excel

data class WorkbookIssue(
    val sheet: String,
    val row: Int,
    val field: String,
    val message: String,
    val severity: WorkbookIssueSeverity
)
