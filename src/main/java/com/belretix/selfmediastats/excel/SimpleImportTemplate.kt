/*
 * Holds the file name and sheet name for the simple deal import template.
 */
package com.belretix.selfmediastats.excel

object SimpleImportTemplate {
    const val FileName = "自媒体商单导入模板.xlsx"
    const val DealSheet = "商单导入"
}
