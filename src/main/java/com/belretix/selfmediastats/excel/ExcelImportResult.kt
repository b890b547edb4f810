/*
 * Pairs the deals read by an Excel import with the issues collected alongside them.
 */
package com.belretix.selfmediastats.excel

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ImportIssue

data class ExcelImportResult(
    val deals: List<Deal>,
    val issues: List<ImportIssue>,
)
