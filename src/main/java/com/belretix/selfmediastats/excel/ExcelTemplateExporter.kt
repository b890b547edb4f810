/*
 * Produces an empty ledger workbook by handing ExcelExporter empty project and receipt lists, so
 * only the category data varies. When the category list is empty, it first builds the template's
 * default level-1 and level-2 categories. exportToUri runs on the IO dispatcher, opens the Uri's
 * output stream and closes it after writing.
 */
package com.belretix.selfmediastats.excel

import android.content.ContentResolver
import android.net.Uri

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.TemplatePresentation

import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 空模板导出器，导出不含项目与回款数据的账本工作簿。
 */
class ExcelTemplateExporter(
    private val ledgerExporter: ExcelExporter = ExcelExporter(),
) {
    /**
     * 将空白模板工作簿写入 uri 对应的输出流。
     */
    suspend fun exportToUri(
        contentResolver: ContentResolver,
        uri: Uri,
        ledgerId: String,
        template: LedgerTemplate,
        categories: List<CategoryOption>,
    ) = withContext(Dispatchers.IO) {
        // openOutputStream can return null; use is then skipped, so nothing is written and no
        // error is raised.
        contentResolver.openOutputStream(uri)?.use { outputStream ->
            export(
                outputStream = outputStream,
                ledgerId = ledgerId,
                template = template,
                categories = categories,
            )
        }
    }

    /**
     * 生成不含项目数据的模板工作簿。
     *
     * 类别为空时使用模板默认类别。
     */
    fun export(
        outputStream: OutputStream,
        ledgerId: String,
        template: LedgerTemplate,
        categories: List<CategoryOption> = defaultCategories(ledgerId = ledgerId, template = template),
    ) {
        // The default argument only applies when the parameter is omitted, so an explicitly passed
        // empty list, as exportToUri can forward, also falls back to the defaults here.
        val normalizedCategories = categories.ifEmpty {
            defaultCategories(ledgerId = ledgerId, template = template)
        }
        ledgerExporter.export(
            outputStream = outputStream,
            ledgerId = ledgerId,
            template = template,
            projects = emptyList(),
            receipts = emptyList(),
            categories = normalizedCategories,
        )
    }

    private companion object {
        /**
         * 按模板默认的一级、二级类别名称生成类别选项。
         */
        fun defaultCategories(ledgerId: String, template: LedgerTemplate): List<CategoryOption> {
            val presentation = TemplatePresentation.forTemplate(template)
            // All level-1 options are added before any level-2 option.
            return buildList {
                presentation.primaryDefaults.forEachIndexed { index, name ->
                    add(
                        CategoryOption(
                            ledgerId = ledgerId,
                            level = 1,
                            name = name,
                            sortOrder = index,
                        ),
                    )
                }
                // Sort orders restart at zero per level: two primary defaults get 0 and 1, and the
                // first secondary default gets 0 again.
                presentation.secondaryDefaults.forEachIndexed { index, name ->
                    add(
                        CategoryOption(
                            ledgerId = ledgerId,
                            level = 2,
                            name = name,
                            sortOrder = index,
                        ),
                    )
                }
            }
        }
    }
}
