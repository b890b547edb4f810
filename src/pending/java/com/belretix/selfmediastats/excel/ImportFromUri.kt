/*
 * Reads an Excel file from a content Uri on the IO dispatcher and passes the stream to
 * importFromStream, with use closing it afterwards. If the stream cannot be opened, it returns no
 * deals and one OPEN_FAILED issue at row 0.
 */
package com.belretix.selfmediastats.excel

import android.content.ContentResolver
import android.net.Uri

import com.belretix.selfmediastats.data.ImportIssue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ExcelImporter.importFromUri(contentResolver: ContentResolver, uri: Uri): ExcelImportResult =
    withContext(Dispatchers.IO) {
        contentResolver.openInputStream(uri)?.use(::importFromStream) ?: ExcelImportResult(
            deals = emptyList(),
            issues = listOf(
                ImportIssue(
                    rowIndex = 0,
                    field = "OPEN_FAILED",
                    message = "无法打开文件",
                ),
            ),
        )
    }
