/*
 * Opens the Uri on the IO dispatcher and passes the stream, the ledger id and the template to
 * importCompatibleFromStream, with use closing the stream afterwards.
 */
package com.belretix.selfmediastats.excel

import android.content.ContentResolver
import android.net.Uri

import com.belretix.selfmediastats.data.LedgerTemplate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 导入账本 Excel。
 *
 * 无法打开文件时返回带阻断问题的空批次。
 */
suspend fun ExcelImporter.importLedgerFromUri(
    contentResolver: ContentResolver,
    uri: Uri,
    ledgerId: String,
    template: LedgerTemplate,
): LedgerImportBatch =
    withContext(Dispatchers.IO) {
        // On a null stream the elvis branch builds a batch whose only issue is Blocking, so its
        // hasBlockingIssues reports true and callers can stop on that flag as they would for a bad
        // workbook.
        contentResolver.openInputStream(uri)?.use {
            importCompatibleFromStream(it, ledgerId = ledgerId, template = template)
        }
            ?: LedgerImportBatch(
                projects = emptyList(),
                receipts = emptyList(),
                categories = emptyList(),
                issues = listOf(
                    WorkbookIssue(
                        sheetName = "工作簿",
                        rowNumber = 0,
                        fieldLabel = "文件",
                        message = "无法打开文件",
                        severity = WorkbookIssueSeverity.Blocking,
                    ),
                ),
            )
    }
