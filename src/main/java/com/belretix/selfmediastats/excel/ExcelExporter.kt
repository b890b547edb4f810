/*
 * Exports one ledger's projects, receipts and categories into an xlsx workbook with three sheets.
 * exportToUri opens the target stream on the IO dispatcher and passes it to export. export checks
 * ledger ownership, leaves out rows that have deletedAt set, then writes the project, receipt and
 * category sheets in that order. Each sheet puts a frozen, styled header in row 0 and data from
 * row 1 on. Project rows change their columns with the template, and their net amount comes from
 * ProjectFinance.calculate over that project's receipts.
 */
package com.belretix.selfmediastats.excel

import android.content.ContentResolver
import android.net.Uri
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.ProjectFinance
import java.io.OutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.dhatim.fastexcel.Workbook
import org.dhatim.fastexcel.Worksheet

/**
 * Holds no fields, so one instance can serve any number of exports.
 */
class ExcelExporter {
    suspend fun exportToUri(
        contentResolver: ContentResolver,
        uri: Uri,
        ledgerId: String,
        template: LedgerTemplate,
        projects: List<Deal>,
        receipts: List<Receipt>,
        categories: List<CategoryOption>
    ) {
        withContext(Dispatchers.IO) {
            // If openOutputStream returns null, nothing is written and no error is raised; use
            // closes the stream once export returns or throws.
            contentResolver.openOutputStream(uri)?.use { output ->
                export(output, ledgerId, template, projects, receipts, categories)
            }
        }
    }

    fun export(
        outputStream: OutputStream,
        ledgerId: String,
        template: LedgerTemplate,
        projects: List<Deal>,
        receipts: List<Receipt>,
        categories: List<CategoryOption>
    ) {
        // Each check throws IllegalArgumentException before anything is written if even one row
        // carries another ledgerId; empty lists pass.
        require(projects.all { it.ledgerId == ledgerId }) { "项目不属于当前账本" }
        require(receipts.all { it.ledgerId == ledgerId }) { "收款记录不属于当前账本" }
        require(categories.all { it.ledgerId == ledgerId }) { "类型不属于当前账本" }

        val activeProjects = projects.filter { it.deletedAt == null }
        val activeProjectIds = activeProjects.map { it.projectUuid }.toSet()
        // Receipts whose project is deleted or not in the projects list are dropped, so neither
        // the receipt sheet nor the net amounts include them.
        val activeReceipts = receipts.filter {
            it.deletedAt == null && it.projectUuid in activeProjectIds
        }
        // Inactive categories stay in; only deleted ones are removed, so a project that points at
        // a deleted category falls back to its text fields.
        val activeCategories = categories.filter { it.deletedAt == null }

        // Sheets appear in the workbook in the order they are created here.
        Workbook(outputStream, "芝麻项目账本", "12.0000").use { workbook ->
            writeProjectSheet(workbook, template, activeProjects, activeReceipts, activeCategories)
            writeReceiptSheet(workbook, activeReceipts)
            writeCategorySheet(workbook, activeCategories)
        }
    }

    private fun writeProjectSheet(
        workbook: Workbook,
        template: LedgerTemplate,
        projects: List<Deal>,
        receipts: List<Receipt>,
        categories: List<CategoryOption>
    ) {
        val sheet = workbook.newWorksheet("项目表")
        val headers = LedgerWorkbookMapper.projectHeaders(template)
        writeHeader(sheet, headers)
        // If ids repeat, associate keeps the last name for each id.
        val categoryNames = categories.associate { it.id to it.name }
        val receiptMap = receipts.groupBy { it.projectUuid }
        // Data starts at row 1 because row 0 holds the header.
        projects.forEachIndexed { index, project ->
            val row = index + 1
            val snapshot = ProjectFinance.calculate(
                project,
                template,
                receiptMap[project.projectUuid].orEmpty()
            )
            // Falls back to publishChannel when the id is null or matches no active category;
            // secondary falls back to contentFormat the same way.
            val primary = project.primaryCategoryId?.let { categoryNames[it] }
                ?: project.publishChannel
            val secondary = project.secondaryCategoryId?.let { categoryNames[it] }
                ?: project.contentFormat
            // The style indices below depend on these positions. For SelfMedia, amount is 6, the
            // two rates are 7 and 8, otherCost is 9 and net is 10. For General, amount is 6, cost
            // value is 8 and net is 9. The deadline uses deadlineAt in the device zone and falls
            // back to deadlineDate.
            val values = when (template) {
                LedgerTemplate.SelfMedia -> listOf(
                    project.projectUuid,
                    project.brand,
                    project.product,
                    project.prContact,
                    primary,
                    secondary,
                    project.amount,
                    project.rebateRate,
                    project.platformCommissionRate,
                    project.otherCost,
                    snapshot.netAmount,
                    project.cooperationAt?.toDateText(),
                    project.deadlineAt?.toDateText()
                        ?: project.deadlineDate?.toString(),
                    project.publishUrl ?: project.deliveryInfo,
                    project.workflowStage.toStageLabel(),
                    project.note
                )
                LedgerTemplate.General -> listOf(
                    project.projectUuid,
                    project.brand,
                    project.product,
                    project.prContact,
                    primary,
                    secondary,
                    project.amount,
                    project.generalCostMode.toCostModeLabel(),
                    project.generalCostValue,
                    snapshot.netAmount,
                    project.cooperationAt?.toDateText(),
                    project.deadlineAt?.toDateText()
                        ?: project.deadlineDate?.toString(),
                    project.deliveryInfo,
                    project.workflowStage.toStageLabel(),
                    project.note
                )
            }
            values.forEachIndexed { column, value -> writeValue(sheet, row, column, value) }
            when (template) {
                LedgerTemplate.SelfMedia -> {
                    // A percent format scales the stored value for display, so a rate of 0.15
                    // shows as 15.00%.
                    sheet.style(row, 7).format("0.00%").set()
                    sheet.style(row, 8).format("0.00%").set()
                    listOf(6, 9, 10).forEach { column ->
                        sheet.style(row, column).format("#,##0.00").set()
                    }
                }
                LedgerTemplate.General -> {
                    // Column 8 holds either a rate or a money value, depending on the mode. Any
                    // mode other than Rate, unknown strings included, gets the money format, which
                    // matches the 金额 fallback label.
                    if (project.generalCostMode == com.belretix.selfmediastats.data.CostMode.Rate.storageValue) {
                        sheet.style(row, 8).format("0.00%").set()
                    } else {
                        sheet.style(row, 8).format("#,##0.00").set()
                    }
                    listOf(6, 9).forEach { column ->
                        sheet.style(row, column).format("#,##0.00").set()
                    }
                }
            }
        }
        // Widths follow the header count, so the two templates can have different numbers of
        // columns.
        setProjectWidths(sheet, headers.size)
    }

    private fun writeReceiptSheet(workbook: Workbook, receipts: List<Receipt>) {
        val sheet = workbook.newWorksheet("收款记录表")
        val headers = LedgerWorkbookMapper.receiptHeaders
        writeHeader(sheet, headers)
        // Rows are sorted by receivedAt, with createdAt breaking ties, so receipts for one project
        // may be scattered through the sheet.
        receipts.sortedWith(compareBy<Receipt> { it.receivedAt }.thenBy { it.createdAt })
            .forEachIndexed { index, receipt ->
                val row = index + 1
                // receivedAt is written as its toString text, so that cell is not a date cell.
                listOf(
                    receipt.id,
                    receipt.projectUuid,
                    receipt.amount,
                    receipt.receivedAt.toString(),
                    receipt.note
                ).forEachIndexed { column, value -> writeValue(sheet, row, column, value) }
                // Column 2 holds the receipt amount.
                sheet.style(row, 2).format("#,##0.00").set()
            }
        listOf(38.0, 38.0, 14.0, 16.0, 28.0).forEachIndexed { index, width ->
            sheet.width(index, width)
        }
    }

    private fun writeCategorySheet(workbook: Workbook, categories: List<CategoryOption>) {
        val sheet = workbook.newWorksheet("类型配置表")
        val headers = LedgerWorkbookMapper.categoryHeaders
        writeHeader(sheet, headers)
        // Rows are ordered by level, then sortOrder, then name.
        categories.sortedWith(
            compareBy<CategoryOption> { it.level }.thenBy { it.sortOrder }.thenBy { it.name }
        ).forEachIndexed { index, category ->
            val row = index + 1
            listOf(
                category.id,
                category.level,
                category.name,
                category.sortOrder,
                if (category.isActive) "是" else "否"
            ).forEachIndexed { column, value -> writeValue(sheet, row, column, value) }
        }
        listOf(38.0, 12.0, 22.0, 10.0, 12.0).forEachIndexed { index, width ->
            sheet.width(index, width)
        }
    }

    private fun writeHeader(sheet: Worksheet, headers: List<String>) {
        // Freezes zero columns and one row, so the header stays visible while scrolling.
        sheet.freezePane(0, 1)
        headers.forEachIndexed { column, header ->
            sheet.value(0, column, header)
            // Colors are RGB hex: white bold text on a blue fill.
            sheet.style(0, column)
                .bold()
                .fontColor("FFFFFF")
                .fillColor("2563EB")
                .horizontalAlignment("center")
                .set()
        }
    }

    private fun setProjectWidths(sheet: Worksheet, count: Int) {
        for (column in 0 until count) {
            // Column 0 holds the project UUID and gets the widest column. Columns 13 and 15 get
            // 30, and any column not listed gets 15.
            val width = when {
                column == 0 -> 38.0
                column in 1..2 || column in 4..5 -> 20.0
                column == 13 || column == 15 -> 30.0
                else -> 15.0
            }
            sheet.width(column, width)
        }
    }

    /**
     * Null becomes an empty text cell. Any Number is written as a double, so Int and Long values
     * come out as numeric cells. Anything else not handled becomes its toString text.
     */
    private fun writeValue(sheet: Worksheet, row: Int, column: Int, value: Any?) {
        when (value) {
            null -> sheet.value(row, column, "")
            is Number -> sheet.value(row, column, value.toDouble())
            is Boolean -> sheet.value(row, column, value)
            else -> sheet.value(row, column, value.toString())
        }
    }

    /**
     * Uses the device's default zone, so one Instant can give different dates on devices in
     * different zones.
     */
    private fun Instant.toDateText(): String =
        atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_LOCAL_DATE)

    /**
     * The mapping is exhaustive over ProjectStage, so adding a stage forces a new label here.
     */
    private fun String.toStageLabel(): String = when (ProjectStage.fromStorage(this)) {
        ProjectStage.Confirmed -> "项目确认"
        ProjectStage.InProgress -> "执行"
        ProjectStage.ExecutionCompleted -> "交付"
        ProjectStage.Payment -> "收款"
        ProjectStage.Archived -> "归档"
    }

    /**
     * A value that matches no CostMode is labeled 金额, the same as Amount.
     */
    private fun String.toCostModeLabel(): String =
        CostMode.entries.firstOrNull { it.storageValue == this }?.let {
            when (it) {
                CostMode.Amount -> "金额"
                CostMode.Rate -> "比例"
            }
        } ?: "金额"
}
