/*
 * Turns an .xlsx workbook into import batches for a ledger without a spreadsheet library. The file
 * is unpacked into a map of zip entries. SAX handlers parse the workbook, relationship,
 * shared-string and sheet XML parts into rows of cells keyed by column index, and those rows are
 * mapped to deals, receipts and category options. Two layouts are read: the ledger workbook, which
 * needs the sheets named in LedgerWorkbookMapper.sheetNames and matching headers, and an older
 * single-sheet layout read by fixed column positions. For the SelfMedia template only,
 * importCompatibleFromStream falls back from the first layout to the second when the first fails
 * with blocking issues and a legacy sheet name is present. Row and header problems are collected
 * as issues rather than thrown, and each call builds its own maps and lists.
 */
package com.belretix.selfmediastats.excel

import android.content.ContentResolver
import android.net.Uri
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ImportIssue
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.CategoryRules
import com.belretix.selfmediastats.domain.DealCalculations
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import javax.xml.parsers.SAXParserFactory
import kotlin.math.floor
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

/**
 * Holds no fields, so one instance can serve any number of imports; all working state lives in
 * locals and in the SAX handlers created for each parse.
 */
class ExcelImporter {
    /**
     * Reads the whole document into memory on the IO dispatcher and passes it to
     * importCompatibleFromStream. Unlike importFromUri, a null stream from the resolver is
     * reported as a single blocking issue on sheet 文件 at row 0 rather than as an exception.
     */
    suspend fun importLedgerFromUri(
        contentResolver: ContentResolver,
        uri: Uri,
        ledgerId: String,
        template: LedgerTemplate,
    ): LedgerImportBatch = withContext(Dispatchers.IO) {
        val bytes = contentResolver.openInputStream(uri)?.buffered()?.use { it.readBytes() }
            ?: return@withContext LedgerImportBatch(
                projects = emptyList(),
                receipts = emptyList(),
                categories = emptyList(),
                issues = listOf(blockingIssue("文件", 0, "文件", "无法读取所选文件")),
            )
        importCompatibleFromStream(ByteArrayInputStream(bytes), ledgerId, template)
    }

    /**
     * Reads the stream into bytes once because the workbook may be parsed twice, first as a ledger
     * workbook and then, on fallback, as a legacy workbook. Each pass gets its own
     * ByteArrayInputStream over the same array.
     */
    fun importCompatibleFromStream(
        inputStream: InputStream,
        ledgerId: String,
        template: LedgerTemplate,
    ): LedgerImportBatch {
        val bytes = inputStream.readBytes()
        val ledgerResult = importLedgerFromStream(
            inputStream = ByteArrayInputStream(bytes),
            ledgerId = ledgerId,
            template = template,
        )
        // The legacy path is taken only when all three conditions hold: the SelfMedia template, at
        // least one blocking issue from the ledger pass, and a sheet with a legacy name. A General
        // template, or a SelfMedia workbook that imported cleanly, keeps the ledger result
        // together with its issues.
        return if (
            template == LedgerTemplate.SelfMedia &&
            ledgerResult.hasBlockingIssues &&
            isLegacyWorkbook(bytes)
        ) {
            legacyToLedgerBatch(importFromStream(ByteArrayInputStream(bytes)), ledgerId)
        } else {
            ledgerResult
        }
    }

    /**
     * A failure to unpack the bytes, or a missing xl/workbook.xml, yields false, so an unreadable
     * file keeps the ledger pass's blocking issues instead of switching paths.
     */
    private fun isLegacyWorkbook(bytes: ByteArray): Boolean {
        // 工作簿中含有“商单导入”或“商单”工作表即视为旧版表格。
        val entries = runCatching { readZipEntries(ByteArrayInputStream(bytes)) }.getOrNull() ?: return false
        val workbookXml = entries["xl/workbook.xml"] ?: return false
        return parseWorkbook(workbookXml).any { it.name == SimpleImportTemplate.DealSheet || it.name == "商单" }
    }

    /**
     * Converts a legacy result into ledger records. Categories come from each deal's
     * publishChannel (level 1) and contentFormat (level 2). The stage is taken from the first
     * matching condition, so an archived deal stays Archived even if it is also settled.
     */
    private fun legacyToLedgerBatch(result: ExcelImportResult, targetLedgerId: String): LedgerImportBatch {
        val categories = mutableListOf<CategoryOption>()
        // Finds an existing category by level and normalized name, or appends a new one. sortOrder
        // is the count already at that level, so the first three distinct level-1 names get 0, 1
        // and 2 in order of appearance. A blank or null name gives null and creates no category.
        fun category(level: Int, name: String?): CategoryOption? {
            val clean = name?.trim()
            if (clean.isNullOrBlank()) return null
            categories.firstOrNull { it.level == level && CategoryRules.normalize(it.name) == CategoryRules.normalize(clean) }?.let { return it }
            val option = CategoryOption(ledgerId = targetLedgerId, level = level, name = clean, sortOrder = categories.count { it.level == level })
            categories += option
            return option
        }

        val deals = result.deals.map { deal ->
            val primary = category(1, deal.publishChannel)
            val secondary = category(2, deal.contentFormat)
            val stage = when {
                deal.archivedAt != null -> ProjectStage.Archived
                deal.settlementStatus == "是" -> ProjectStage.Payment
                !deal.publishUrl.isNullOrBlank() -> ProjectStage.ExecutionCompleted
                deal.scriptStatus == "已完成" || deal.materialStatus == "已完成" -> ProjectStage.InProgress
                else -> ProjectStage.Confirmed
            }
            // id is set to 0L and ledgerId is replaced so the copy belongs to the target ledger.
            // deliveryInfo is cleared, as parseProjects also does for non-General templates.
            deal.copy(
                id = 0L,
                ledgerId = targetLedgerId,
                workflowStage = stage.storageValue,
                primaryCategoryId = primary?.id,
                secondaryCategoryId = secondary?.id,
                deliveryInfo = null,
            )
        }

        // A receipt is produced only for a deal marked 是 that also has a settlement date; its
        // amount is the deal's effectiveReceivedAmount. Every other deal gets no receipt.
        val receipts = deals.mapNotNull { deal ->
            val receivedAt = deal.settlementDate
            if (receivedAt == null || deal.settlementStatus != "是") {
                null
            } else {
                Receipt(
                    ledgerId = targetLedgerId,
                    projectUuid = deal.projectUuid,
                    amount = deal.effectiveReceivedAmount,
                    receivedAt = receivedAt,
                    note = "由旧版 Excel 收款时间迁移",
                )
            }
        }
        // Legacy row issues become warnings filed under the import sheet name and the ImportIssue
        // code is dropped, so the converted batch carries no blocking issues from the legacy pass.
        val issues = result.issues.map {
            WorkbookIssue(
                sheet = SimpleImportTemplate.DealSheet,
                row = it.sourceRow,
                field = "旧版数据",
                message = it.message,
                severity = WorkbookIssueSeverity.Warning,
            )
        }
        return LedgerImportBatch(deals, receipts, categories, issues)
    }

    /**
     * Entry point for the single-sheet layout. Unlike importLedgerFromUri, it throws
     * IllegalArgumentException when the resolver returns no stream; use closes the stream after
     * parsing.
     */
    suspend fun importFromUri(contentResolver: ContentResolver, uri: Uri): ExcelImportResult =
        withContext(Dispatchers.IO) {
            val stream = contentResolver.openInputStream(uri)?.buffered()
                ?: throw IllegalArgumentException("无法读取所选文件")
            stream.use(::importFromStream)
        }

    /**
     * Parses the legacy layout: it picks one sheet, treats its first stored row as the header and
     * converts each later non-blank row by column position. Rows missing a required field are
     * skipped and reported; every other row becomes a deal.
     */
    fun importFromStream(inputStream: InputStream): ExcelImportResult {
        val issues = mutableListOf<ImportIssue>()
        val entries = readZipEntries(inputStream)
        val workbookXml = entries["xl/workbook.xml"] ?: run {
            return ExcelImportResult(
                deals = emptyList(),
                issues = listOf(ImportIssue(sourceRow = 0, code = "INVALID_XLSX", message = "缺少工作簿文件")),
            )
        }
        val workbookSheets = parseWorkbook(workbookXml)
        val relationships = parseWorkbookRelationships(entries["xl/_rels/workbook.xml.rels"])
        val sharedStrings = parseSharedStrings(entries["xl/sharedStrings.xml"])
        // Sheet choice falls through from the import sheet name to the legacy name to the first
        // sheet listed. A workbook with no sheets returns no deals and no issues.
        val sheet = workbookSheets.firstOrNull { it.name == SimpleImportTemplate.DealSheet }
            ?: workbookSheets.firstOrNull { it.name == "商单" }
            ?: workbookSheets.firstOrNull()
            ?: return ExcelImportResult(deals = emptyList(), issues = issues)

        // When the relationship ID has no target, the first worksheet path is assumed, so a
        // workbook without a rels part can still be read.
        val sheetTarget = relationships[sheet.relationshipId] ?: "worksheets/sheet1.xml"
        val sheetPath = resolveWorkbookTarget(sheetTarget)
        val sheetXml = entries[sheetPath] ?: return ExcelImportResult(
            deals = emptyList(),
            issues = listOf(ImportIssue(sourceRow = 0, code = "INVALID_XLSX", message = "缺少导入表格")),
        )
        val rows = parseSheetRows(sheetXml, sharedStrings)
        // One timestamp is shared by every row, so all deals from one import have the same
        // updatedAt and the same fallback times.
        val importedAt = Instant.now()
        // drop(1) removes the first stored row. Empty rows are never stored, so this is the first
        // row that has any cell, not necessarily sheet row 1.
        val deals = rows
            .drop(1)
            .filter { !it.isMeaningfullyBlank() }
            .mapNotNull { row ->
                val converted = row.toTemplateDeal(importedAt)
                converted.issue?.let(issues::add)
                converted.deal
            }

        return ExcelImportResult(deals = deals, issues = issues)
    }

    /**
     * Parses the ledger layout. Every sheet in LedgerWorkbookMapper.sheetNames must resolve, and
     * then the project headers are checked against the template. Categories are read first so
     * projects can reuse or add to them, and projects come next so receipts can be checked against
     * their IDs. Last, each project is marked settled from its receipts.
     */
    fun importLedgerFromStream(
        inputStream: InputStream,
        ledgerId: String,
        template: LedgerTemplate,
    ): LedgerImportBatch {
        // A blank ledger ID throws IllegalArgumentException instead of producing an issue.
        require(ledgerId.isNotBlank()) { "导入前必须选择目标账本" }
        val entries = readZipEntries(inputStream)
        val workbookXml = entries["xl/workbook.xml"] ?: return blockingLedgerBatch("工作簿", 0, "文件", "缺少工作簿文件")
        val workbookSheets = parseWorkbook(workbookXml)
        val relationships = parseWorkbookRelationships(entries["xl/_rels/workbook.xml.rels"])
        val sharedStrings = parseSharedStrings(entries["xl/sharedStrings.xml"])
        val rowsByName = mutableMapOf<String, List<SheetRow>>()
        // A sheet counts as present only if its name, its relationship target and its zip entry
        // all resolve. Any break in that chain leaves the sheet out of rowsByName, and it is then
        // reported as missing.
        LedgerWorkbookMapper.sheetNames.forEach { sheetName ->
            val sheet = workbookSheets.firstOrNull { it.name == sheetName } ?: return@forEach
            val targetPath = resolveWorkbookTarget(relationships[sheet.relationshipId] ?: return@forEach)
            rowsByName[sheetName] = parseSheetRows(entries[targetPath] ?: return@forEach, sharedStrings)
        }
        val missingSheets = LedgerWorkbookMapper.sheetNames.filter { it !in rowsByName }
        // Every missing sheet is reported in one batch, each as a blocking issue at row 0, and no
        // rows are parsed.
        if (missingSheets.isNotEmpty()) {
            return LedgerImportBatch(emptyList(), emptyList(), emptyList(), missingSheets.map { sheetName ->
                blockingIssue(sheetName, 0, "工作表", "缺少工作表：$sheetName")
            })
        }

        // getValue relies on these names having passed the missing-sheet check above; a name
        // absent from rowsByName would throw.
        val projectsRows = rowsByName.getValue("项目表")
        val receiptRows = rowsByName.getValue("收款记录表")
        val categoryRows = rowsByName.getValue("类型配置表")
        // The project header map is built here, ahead of parseProjects, because the cost-shape
        // check needs its keys. An empty sheet gives an empty map.
        val projectHeaders = projectsRows.firstOrNull()?.headerMap().orEmpty()
        val costShapeError = LedgerWorkbookMapper.validateCostShape(projectHeaders.keys, template)
        // Only a TemplateMismatch result stops the import; any other result from validateCostShape
        // lets parsing continue.
        if (costShapeError == ImportCostError.TemplateMismatch) {
            return blockingLedgerBatch(
                "项目表",
                1,
                "成本字段",
                "工作簿成本字段与当前账本模板不一致",
            )
        }
        val issues = mutableListOf<WorkbookIssue>()
        // Kept mutable so parseProjects can append categories that project rows name but the
        // category sheet lacks.
        val categories = parseCategories(categoryRows, ledgerId, issues).toMutableList()
        val projects = parseProjects(projectsRows, projectHeaders, ledgerId, template, categories, issues)
        val validProjectIds = projects.map { it.projectUuid }.toSet()
        // Receipts are matched only against projects that parsed without blocking issues, so a
        // receipt for a rejected project is itself rejected as unmatched.
        val receipts = parseReceipts(receiptRows, ledgerId, validProjectIds, issues)
        val receiptsByProject = receipts.groupBy { it.projectUuid }
        // A project with at least one receipt is marked 是 and dated with its latest receivedAt;
        // receipts on two dates give the later date. Projects without receipts keep the status set
        // in parseProjects.
        val finalizedProjects = projects.map { deal ->
            val paidAt = receiptsByProject[deal.projectUuid].orEmpty().maxOfOrNull { it.receivedAt }
            if (paidAt == null) deal else deal.copy(settlementStatus = "是", settlementDate = paidAt)
        }
        return LedgerImportBatch(finalizedProjects, receipts, categories, issues)
    }

    /**
     * Reads the category sheet and reads nothing if any required header is missing. Every check
     * runs before a row is rejected, so one row can add several issues.
     */
    private fun parseCategories(
        rows: List<SheetRow>,
        targetLedgerId: String,
        issues: MutableList<WorkbookIssue>,
    ): List<CategoryOption> {
        val headers = rows.firstOrNull()?.headerMap().orEmpty()
        if (!validateHeaders(
                sheet = "类型配置表",
                headers = headers,
                required = LedgerWorkbookMapper.categoryHeaders,
                issues = issues,
            )
        ) return emptyList()
        val seenIds = mutableSetOf<String>()
        val seenNames = mutableSetOf<Pair<Int, String>>()
        return rows.drop(1).mapNotNull { row ->
            if (row.isMeaningfullyBlank()) return@mapNotNull null
            // A blank ID is replaced with a random UUID, so only IDs written in the sheet can
            // collide in the duplicate check.
            val id = row.textAt(headers, "类型ID").orEmpty().ifBlank { UUID.randomUUID().toString() }
            val levelText = row.textAt(headers, "类型级别").orEmpty().trim()
            // Accepts the worded forms or a number. For example, "2.0" parses to 2, while "3" or
            // non-numeric text gives null and a blocking issue.
            val level = when (levelText) {
                "一级", "一级类型" -> 1
                "二级", "二级类型" -> 2
                else -> levelText.parseFlexibleNumber()?.toInt()?.takeIf { it == 1 || it == 2 }
            }
            val name = row.textAt(headers, "类型名称").orEmpty().trim()
            // A missing or non-numeric sort order defaults to 0, and a blank enabled cell defaults
            // to active.
            val sortOrder = row.numberAt(headers, "排序")?.toInt() ?: 0
            val enabled = row.textAt(headers, "是否启用").toWorkbookBoolean(default = true)
            var valid = true
            if (level == null) {
                issues += blockingIssue("类型配置表", row.rowNum, "类型级别", "只能填写 1 或 2")
                valid = false
            }
            if (name.isBlank()) {
                issues += blockingIssue("类型配置表", row.rowNum, "类型名称", "类型名称不能为空")
                valid = false
            }
            // The ID is added to seenIds even when the row is otherwise invalid, so a later row
            // that reuses it is still reported as a duplicate.
            if (!seenIds.add(id)) {
                issues += blockingIssue("类型配置表", row.rowNum, "类型ID", "类型ID重复")
                valid = false
            }
            // Name duplicates are checked per level on the normalized name, and only when both
            // level and name are usable, so the same name at levels 1 and 2 is allowed.
            if (level != null && name.isNotBlank() && !seenNames.add(level to CategoryRules.normalize(name))) {
                issues += blockingIssue("类型配置表", row.rowNum, "类型名称", "同一级别类型名称重复")
                valid = false
            }
            if (!valid || level == null || name.isBlank()) return@mapNotNull null
            CategoryOption(
                id = id,
                ledgerId = targetLedgerId,
                level = level,
                name = name,
                sortOrder = sortOrder,
                isActive = enabled,
            )
        }
    }

    /**
     * Reads the project sheet using headers built by the caller. Only a non-numeric 合作金额 or a
     * repeated 项目ID rejects a row; every other field falls back to a default.
     */
    private fun parseProjects(
        rows: List<SheetRow>,
        headers: Map<String, Int>,
        targetLedgerId: String,
        targetTemplate: LedgerTemplate,
        categories: MutableList<CategoryOption>,
        issues: MutableList<WorkbookIssue>,
    ): List<Deal> {
        val requiredHeaders = LedgerWorkbookMapper.projectHeaders(targetTemplate)
        if (!validateHeaders("项目表", headers, requiredHeaders, issues, targetTemplate)) return emptyList()
        val seenIds = mutableSetOf<String>()
        val now = Instant.now()
        return rows.drop(1).mapNotNull { row ->
            if (row.isMeaningfullyBlank()) return@mapNotNull null
            // A blank ID gets a fresh UUID that the sheet never contains, so no receipt row can
            // reference that project.
            val projectUuid = row.textAt(headers, "项目ID").orEmpty().ifBlank { UUID.randomUUID().toString() }
            // Uses parseFlexibleNumber, so "¥12,000" reads as 12000 and "50%" reads as 0.5.
            val contractAmount = row.textAt(headers, "合作金额")?.parseFlexibleNumber()
            var valid = true
            if (contractAmount == null) {
                issues += blockingIssue("项目表", row.rowNum, "合作金额", "请输入有效数字")
                valid = false
            }
            if (!seenIds.add(projectUuid)) {
                issues += blockingIssue("项目表", row.rowNum, "项目ID", "项目ID重复")
                valid = false
            }
            if (!valid || contractAmount == null) return@mapNotNull null

            val primaryName = row.textAtAny(headers, LedgerWorkbookMapper.primaryAliases)
            val secondaryName = row.textAtAny(headers, LedgerWorkbookMapper.secondaryAliases)
            // Categories are matched by level and normalized name and created when absent, so a
            // project row can add types the category sheet lacks. Matching also returns inactive
            // categories.
            val primary = findOrCreateCategory(categories, targetLedgerId, 1, primaryName)
            val secondary = findOrCreateCategory(categories, targetLedgerId, 2, secondaryName)
            // Accepts either header name. parseLegacyDate reads Excel serial numbers as well as
            // the listed text formats.
            val cooperationDate = row.textAtAny(headers, setOf("合作时间", "确认时间")).parseLegacyDate()
            val dueDate = row.textAtAny(headers, setOf("交稿时间", "截止时间")).parseLegacyDate()
            val delivery = row.textAtAny(headers, LedgerWorkbookMapper.deliveryAliases(targetTemplate))
            val stage = row.textAt(headers, "当前状态").toProjectStage()
            val costMode = row.textAt(headers, "成本输入方式").toCostMode()
            // In Rate mode, values above 1 are taken as percentages: 20 becomes 0.2, while 0.2 and
            // exactly 1 are kept. A blank cell gives 0.0.
            val costValue = (row.numberAt(headers, "成本值") ?: 0.0).let { value ->
                if (costMode == CostMode.Rate && value > 1) value / 100.0 else value
            }
            // Only SelfMedia keeps the delivery text as publishUrl and reads rebate, commission
            // and other cost. General stores the same text as deliveryInfo and uses the cost mode
            // and value. Without a cooperation date, acceptedMonth is null and the times fall back
            // to the import time.
            Deal(
                projectUuid = projectUuid,
                sourceRow = row.rowNum,
                ledgerId = targetLedgerId,
                acceptedMonth = cooperationDate?.format(DateTimeFormatter.ofPattern("yyyy-MM")),
                publishChannel = primaryName,
                brand = row.textAtAny(headers, LedgerWorkbookMapper.counterpartyAliases),
                product = row.textAtAny(headers, LedgerWorkbookMapper.projectAliases),
                prContact = row.textAtAny(headers, setOf("PR", "联系人")),
                contentFormat = secondaryName,
                primaryCategoryId = primary?.id,
                secondaryCategoryId = secondary?.id,
                cooperationAt = cooperationDate?.atStartOfDay(ZoneId.systemDefault())?.toInstant() ?: now,
                deadlineDate = dueDate,
                deadlineAt = dueDate?.atStartOfDay(ZoneId.systemDefault())?.toInstant(),
                publishUrl = if (targetTemplate == LedgerTemplate.SelfMedia) delivery else null,
                workflowStage = stage.storageValue,
                amount = contractAmount,
                rebateRate = if (targetTemplate == LedgerTemplate.SelfMedia) row.rateAt(headers, "返点") else 0.0,
                platformCommissionRate = if (targetTemplate == LedgerTemplate.SelfMedia) row.rateAt(headers, "平台抽佣") else 0.0,
                otherCost = if (targetTemplate == LedgerTemplate.SelfMedia) row.numberAt(headers, "其他成本") ?: 0.0 else 0.0,
                generalCostMode = if (targetTemplate == LedgerTemplate.General) costMode.storageValue else CostMode.Amount.storageValue,
                generalCostValue = if (targetTemplate == LedgerTemplate.General) costValue else 0.0,
                deliveryInfo = if (targetTemplate == LedgerTemplate.General) delivery else null,
                receivedAmountOverride = row.numberAt(headers, "到手金额"),
                settlementStatus = if (stage == ProjectStage.Archived) "是" else "否",
                archivedAt = if (stage == ProjectStage.Archived) now else null,
                note = row.textAt(headers, "备注"),
                createdAt = cooperationDate?.atStartOfDay(ZoneId.systemDefault())?.toInstant() ?: now,
                updatedAt = now,
            )
        }
    }

    /**
     * Reads the receipt sheet. A row is kept only if its 项目ID matches a parsed project, its amount
     * is numeric, its date parses and its 收款ID is unique. A blank 收款ID gets a random UUID.
     */
    private fun parseReceipts(
        rows: List<SheetRow>,
        targetLedgerId: String,
        validProjectIds: Set<String>,
        issues: MutableList<WorkbookIssue>,
    ): List<Receipt> {
        val headers = rows.firstOrNull()?.headerMap().orEmpty()
        if (!validateHeaders("收款记录表", headers, LedgerWorkbookMapper.receiptHeaders, issues)) return emptyList()
        val seenIds = mutableSetOf<String>()
        return rows.drop(1).mapNotNull { row ->
            if (row.isMeaningfullyBlank()) return@mapNotNull null
            val receiptId = row.textAt(headers, "收款ID").orEmpty().ifBlank { UUID.randomUUID().toString() }
            val projectUuid = row.textAt(headers, "项目ID")
            val amount = row.numberAt(headers, "收款金额")
            val receivedAt = row.textAt(headers, "收款日期").parseLegacyDate()
            var valid = true
            // A blank project ID and an unknown one produce the same message, so the issue does
            // not distinguish the two cases.
            if (projectUuid.isNullOrBlank() || projectUuid !in validProjectIds) {
                issues += blockingIssue("收款记录表", row.rowNum, "项目ID", "没有匹配项目")
                valid = false
            }
            if (amount == null) {
                issues += blockingIssue("收款记录表", row.rowNum, "收款金额", "请输入有效数字")
                valid = false
            }
            if (receivedAt == null) {
                issues += blockingIssue("收款记录表", row.rowNum, "收款日期", "请输入有效日期")
                valid = false
            }
            if (!seenIds.add(receiptId)) {
                issues += blockingIssue("收款记录表", row.rowNum, "收款ID", "收款ID重复")
                valid = false
            }
            // The null checks repeat the flags so the compiler can smart-cast the values to
            // non-null.
            if (!valid || projectUuid == null || amount == null || receivedAt == null) return@mapNotNull null
            Receipt(
                id = receiptId,
                ledgerId = targetLedgerId,
                projectUuid = projectUuid,
                amount = amount,
                receivedAt = receivedAt,
                note = row.textAt(headers, "备注"),
            )
        }
    }

    /**
     * Resolves a category the same way as the local helper in legacyToLedgerBatch, but new options
     * are created active. sortOrder is the number of options already at that level in the list,
     * for example 2 when the sheet defined two level-1 types.
     */
    private fun findOrCreateCategory(
        categories: MutableList<CategoryOption>,
        targetLedgerId: String,
        level: Int,
        rawName: String?,
    ): CategoryOption? {
        val name = rawName?.trim().orEmpty()
        if (name.isBlank()) return null
        categories.firstOrNull { it.level == level && CategoryRules.normalize(it.name) == CategoryRules.normalize(name) }?.let { return it }
        val category = CategoryOption(
            ledgerId = targetLedgerId,
            level = level,
            name = name,
            sortOrder = categories.count { it.level == level },
            isActive = true,
        )
        categories += category
        return category
    }

    /**
     * A required field passes if its header exists or, for the paired names in the when branches,
     * if any alias in the matching set exists. Missing fields are reported at row 1 and make the
     * function return false.
     */
    private fun validateHeaders(
        sheet: String,
        headers: Map<String, Int>,
        required: List<String>,
        issues: MutableList<WorkbookIssue>,
        template: LedgerTemplate? = null,
    ): Boolean {
        val missing = required.filter { field ->
            !when (field) {
                "客户", "合作品牌" -> LedgerWorkbookMapper.counterpartyAliases.any(headers::containsKey)
                "交付情况", "发布链接" -> LedgerWorkbookMapper.deliveryAliases(requireNotNull(template)).any(headers::containsKey)
                "合作平台", "服务类型" -> LedgerWorkbookMapper.primaryAliases.any(headers::containsKey)
                "合作形式", "项目类型" -> LedgerWorkbookMapper.secondaryAliases.any(headers::containsKey)
                "项目名称", "产品／合作主题" -> LedgerWorkbookMapper.projectAliases.any(headers::containsKey)
                else -> headers.containsKey(field)
            }
        }
        missing.forEach { field ->
            issues += blockingIssue(sheet, 1, field, "缺少字段：$field")
        }
        return missing.isEmpty()
    }

    private fun blockingLedgerBatch(
        sheet: String,
        row: Int,
        header: String,
        message: String,
    ): LedgerImportBatch = LedgerImportBatch(
        projects = emptyList(),
        receipts = emptyList(),
        categories = emptyList(),
        issues = listOf(blockingIssue(sheet, row, header, message)),
    )

    /**
     * Every issue raised by the ledger parsers uses Blocking severity; in this class, only the
     * legacy conversion produces warnings.
     */
    private fun blockingIssue(
        sheet: String,
        row: Int,
        header: String,
        message: String,
    ) = WorkbookIssue(
        sheet = sheet,
        row = row,
        field = header,
        message = message,
        severity = WorkbookIssueSeverity.Blocking,
    )

    /**
     * Maps each non-blank header text to its column index. text() drops blank and formula cells,
     * so such columns cannot be found by name. When two columns share a header, the later cell in
     * the row's order wins.
     */
    private fun SheetRow.headerMap(): Map<String, Int> =
        cells.keys.mapNotNull { index ->
            text(index)?.let { header -> header to index }
        }.toMap()

    private fun SheetRow.textAt(headers: Map<String, Int>, header: String): String? =
        headers[header]?.let { text(it) }

    /**
     * Returns the text of the first alias, in the set's iteration order, whose column exists and
     * holds non-blank text.
     */
    private fun SheetRow.textAtAny(headers: Map<String, Int>, aliases: Set<String>): String? =
        aliases.firstNotNullOfOrNull { textAt(headers, it) }

    private fun SheetRow.numberAt(headers: Map<String, Int>, header: String): Double? =
        textAt(headers, header)?.parseFlexibleNumber()

    /**
     * Values above 1 are read as percentages: 15 gives 0.15, "15%" already gives 0.15 from
     * parseFlexibleNumber, and a missing cell gives 0.0.
     */
    private fun SheetRow.rateAt(headers: Map<String, Int>, header: String): Double {
        val value = numberAt(headers, header) ?: 0.0
        return if (value > 1.0) value / 100.0 else value
    }

    /**
     * Matching is case-insensitive after trimming; anything unrecognised, including null, returns
     * the default.
     */
    private fun String?.toWorkbookBoolean(default: Boolean): Boolean {
        return when (this?.trim()?.lowercase()) {
            "1", "是", "true", "启用" -> true
            "0", "否", "false", "停用" -> false
            else -> default
        }
    }

    /**
     * A value that parses as a number is tried as an Excel serial first, so "45000" becomes a
     * date. Numbers below 1 fail that step and fall through to the text patterns, and the first
     * pattern that parses wins.
     */
    private fun String?.parseLegacyDate(): LocalDate? {
        val value = this?.trim()?.takeIf { it.isNotBlank() } ?: return null
        value.parseFlexibleNumber()?.let { excelSerialToDateTime(it) }?.let { return it.toLocalDate() }
        val patterns = listOf("yyyy-MM-dd", "yyyy-M-d", "yyyy/MM/dd", "yyyy/M/d", "yyyy.MM.dd", "yyyy.M.d", "yyyy年M月d日")
        patterns.forEach { pattern ->
            try {
                return LocalDate.parse(value, DateTimeFormatter.ofPattern(pattern, Locale.CHINA))
            } catch (e: DateTimeParseException) {
                // 尝试下一个格式
            }
        }
        return null
    }

    /**
     * Accepts either the storage value or one of the worded forms. Null or unknown text becomes
     * Confirmed, which leads parseProjects to set settlementStatus to 否.
     */
    private fun String?.toProjectStage(): ProjectStage = when (this?.trim()) {
        "confirmed", "确认合作", "项目确认" -> ProjectStage.Confirmed
        "in_progress", "执行", "执行中" -> ProjectStage.InProgress
        "execution_completed", "交付", "执行结束" -> ProjectStage.ExecutionCompleted
        "payment", "收款" -> ProjectStage.Payment
        "archived", "归档" -> ProjectStage.Archived
        else -> ProjectStage.Confirmed
    }

    /**
     * Only the listed words select Rate; anything else, including null, gives Amount.
     */
    private fun String?.toCostMode(): CostMode = when (this?.trim()?.lowercase()) {
        "rate", "比例", "费率" -> CostMode.Rate
        else -> CostMode.Amount
    }

    /**
     * Maps one legacy row by fixed zero-based columns: 0 created time, 1 brand, 2 product, 3 PR
     * contact, 4 channel, 5 content format, 6 amount, 7 rebate, 8 commission, 9 received amount,
     * 10 deadline and 15 note. Columns 11 to 14 depend on legacyShiftedColumns.
     */
    private fun SheetRow.toTemplateDeal(importedAt: Instant): RowImportResult {
        val stage = text(5)
        // A blank or non-numeric amount is allowed only when column 5 is 置换, and then counts as
        // 0.0.
        val contractAmount = manualNumber(6) ?: if (stage == "置换") 0.0 else null
        // The deadline accepts an Excel serial or any format that parseDateTime knows.
        val publishTime = dateTime(10) ?: text(10).parseDateTime()
        // A missing amount, a missing deadline or both reject the row with a single issue that
        // lists the missing names.
        val missingFields = buildList {
            if (contractAmount == null) add("合作金额")
            if (publishTime == null) add("交稿时间")
        }
        if (missingFields.isNotEmpty()) {
            return RowImportResult(
                deal = null,
                issue = ImportIssue(
                    sourceRow = rowNum,
                    code = "REQUIRED_FIELD_MISSING",
                    message = "必填字段缺失：" + missingFields.joinToString("、"),
                ),
            )
        }
        // 第 11 列是日期，或第 11 列为空而第 12 列有内容时，按旧版列布局读取后续各列。
        val legacyShiftedColumns = date(11) != null || text(11)?.parseLegacyDate() != null || (text(11) == null && text(12) != null)
        // The created time falls back to the import time when column 0 is empty or unparseable.
        val createdTime = dateTime(0) ?: text(0).parseDateTime() ?: importedAt
        val settlementTime = date(8) ?: text(8).parseLegacyDate()
        // Normal layout: 11 stage, 12 link, 13 settlement status, 14 remittance date. Shifted
        // layout: 11 remittance date, 12 stage, 13 link, 14 settlement status.
        val remittanceTime = if (legacyShiftedColumns) date(11) ?: text(11).parseLegacyDate() else date(14) ?: text(14).parseLegacyDate()

        val stageText = if (legacyShiftedColumns) text(12) else text(11)
        // With no stage text, the row is treated as 脚本. stageStatuses does not list that word, so
        // every step reads as incomplete.
        val rawStages = stageText ?: "脚本"
        val deliveryStages = stageStatuses(rawStages, importedAt)
        val publishChannel = text(4)
        // The commission comes from column 8. When that cell is blank or not numeric,
        // DealCalculations supplies a default for the channel and the column-5 text.
        val commissionRate = manualNumber(8) ?: DealCalculations.defaultPlatformCommissionRate(publishChannel, stage)
        // Explicit settlement text wins. Without it, a remittance date means 是, and failing that
        // the status derived from the stage is used.
        val settlementStatus = when {
            legacyShiftedColumns -> text(14)
            else -> text(13)
        } ?: if (remittanceTime != null) "是" else deliveryStages.settlementStatus

        return RowImportResult(
            deal = Deal(
                sourceRow = rowNum,
                acceptedMonth = createdTime.toMonthText(),
                publishChannel = publishChannel,
                brand = text(1),
                product = text(2),
                prContact = text(3),
                contentFormat = stage,
                cooperationStatus = rawStages,
                orderStatus = deliveryStages.orderStatus,
                cooperationAt = createdTime,
                scriptStatus = deliveryStages.scriptStatus,
                materialStatus = deliveryStages.materialStatus,
                editingStatus = deliveryStages.editingStatus,
                publishUrl = if (legacyShiftedColumns) text(13) else text(12),
                settlementStatus = settlementStatus,
                amount = contractAmount ?: 0.0,
                rebateRate = manualNumber(7) ?: 0.0,
                paymentMethod = publishChannel,
                platformCommissionRate = commissionRate,
                otherCost = 0.0,
                receivedAmountOverride = manualNumber(9),
                deadlineDate = publishTime?.atZone(ZoneId.systemDefault())?.toLocalDate(),
                deadlineAt = publishTime,
                settlementDate = remittanceTime,
                note = text(15),
                archivedAt = deliveryStages.archivedAt,
                createdAt = createdTime,
                updatedAt = importedAt,
            ),
            issue = null,
        )
    }

    /**
     * Buffers the whole stream first so the same bytes can be handed to the second reader if the
     * first one fails.
     */
    private fun readZipEntries(inputStream: InputStream): Map<String, ByteArray> {
        val workbookBytes = inputStream.readBytes()
        return try {
            readZipEntriesStrict(ByteArrayInputStream(workbookBytes))
        } catch (e: ZipException) {
            // 流式读取失败时，改用 ZipFile 从临时文件重新读取。
            readZipEntriesFromTemporaryFile(workbookBytes)
        }
    }

    /**
     * Keeps only file entries, keyed by name without a leading slash, so lookups such as
     * xl/workbook.xml match either form. A repeated name keeps the last entry's bytes.
     */
    private fun readZipEntriesStrict(inputStream: InputStream): Map<String, ByteArray> {
        val entries = mutableMapOf<String, ByteArray>()
        ZipInputStream(inputStream).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (!entry.isDirectory) {
                    entries[entry.name.removePrefix("/")] = zip.readBytes()
                }
                zip.closeEntry()
            }
        }
        return entries
    }

    private fun readZipEntriesFromTemporaryFile(bytes: ByteArray): Map<String, ByteArray> {
        // The temporary file is deleted in finally, whether reading succeeds or throws.
        val temporaryFile = File.createTempFile("ledger-workbook-", ".xlsx")
        try {
            temporaryFile.outputStream().use { output ->
                output.write(bytes)
            }
            val entries = mutableMapOf<String, ByteArray>()
            ZipFile(temporaryFile).use { zip ->
                Collections.list(zip.entries()).forEach { entry ->
                    if (!entry.isDirectory) {
                        entries[entry.name.removePrefix("/")] = zip.getInputStream(entry).use { it.readBytes() }
                    }
                }
            }
            return entries
        } finally {
            temporaryFile.delete()
        }
    }

    /**
     * toTemplateDeal sets exactly one of deal and issue.
     */
    private data class RowImportResult(
        val deal: Deal?,
        val issue: ImportIssue?,
    )

    private data class SheetInfo(
        val name: String,
        val relationshipId: String,
    )

    /**
     * Formula cells keep rawValue null, because SheetHandler resolves a value only when no formula
     * is present.
     */
    private data class SheetCell(
        val rawValue: String?,
        val formula: String?,
    )

    /**
     * rowNum is the sheet's own row number when one is given. Cells are keyed by zero-based column
     * index, and only non-empty cells are present.
     */
    private data class SheetRow(
        val rowNum: Int,
        val cells: Map<Int, SheetCell>,
    )

    /**
     * The field order matches the positional arguments used in stageStatuses.
     */
    private data class StageStatuses(
        val scriptStatus: String,
        val materialStatus: String,
        val editingStatus: String,
        val orderStatus: String,
        val settlementStatus: String,
        val archivedAt: Instant?,
    )

    private fun parseWorkbook(bytes: ByteArray): List<SheetInfo> {
        val handler = WorkbookHandler()
        parseXml(bytes, handler)
        return handler.sheets
    }

    /**
     * A missing rels part gives an empty map. importFromStream then falls back to the first
     * worksheet path, while importLedgerFromStream reports every sheet as missing.
     */
    private fun parseWorkbookRelationships(bytes: ByteArray?): Map<String, String> {
        if (bytes == null) return emptyMap()
        val handler = RelationshipsHandler()
        parseXml(bytes, handler)
        return handler.relationships
    }

    /**
     * A workbook without shared strings gives an empty list; type-s cells then resolve to null and
     * are dropped.
     */
    private fun parseSharedStrings(bytes: ByteArray?): List<String> {
        if (bytes == null) return emptyList()
        val handler = SharedStringsHandler()
        parseXml(bytes, handler)
        return handler.values
    }

    private fun parseSheetRows(bytes: ByteArray, sharedStrings: List<String>): List<SheetRow> {
        val handler = SheetHandler(sharedStrings)
        parseXml(bytes, handler)
        return handler.rows
    }

    /**
     * Creates a new factory on each call and turns off DOCTYPE declarations and external entities
     * where the parser supports those features; trySetFeature ignores the ones it does not
     * support. Namespace awareness is on, so handlers read localName and fall back to qName.
     */
    private fun parseXml(bytes: ByteArray, handler: DefaultHandler) {
        val factory = SAXParserFactory.newInstance().apply {
            isNamespaceAware = true
            trySetFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            trySetFeature("http://xml.org/sax/features/external-general-entities", false)
            trySetFeature("http://xml.org/sax/features/external-parameter-entities", false)
            trySetFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        }
        val parser = factory.newSAXParser()
        parser.parse(InputSource(ByteArrayInputStream(bytes)), handler)
    }

    /**
     * Turns a relationship target into a zip entry path: absolute targets lose the leading slash,
     * relative ones are placed under xl/, and "." and ".." segments are folded. For example,
     * "worksheets/sheet2.xml" gives "xl/worksheets/sheet2.xml", and "xl/worksheets/../sheet.xml"
     * gives "xl/sheet.xml". A ".." above the root is ignored.
     */
    private fun resolveWorkbookTarget(target: String): String {
        val withWorkbookRoot = when {
            target.startsWith("/") -> target.removePrefix("/")
            target.startsWith("xl/") -> target
            else -> "xl/$target"
        }
        val segments = mutableListOf<String>()
        withWorkbookRoot.split('/').forEach { segment ->
            when (segment) {
                "", "." -> Unit
                ".." -> if (segments.isNotEmpty()) {
                    segments.removeAt(segments.lastIndex)
                }
                else -> segments += segment
            }
        }
        return segments.joinToString("/")
    }

    /**
     * A formula is returned as "=" plus its text, which text() then rejects; other cells return
     * their resolved value.
     */
    private fun SheetRow.raw(index: Int): String? {
        val cell = cells[index] ?: return null
        return cell.formula?.trim()?.takeIf { it.isNotBlank() }?.let { "=$it" } ?: cell.rawValue
    }

    /**
     * Returns null for missing, blank or formula cells, and also for literal text that begins with
     * "=".
     */
    private fun SheetRow.text(index: Int): String? =
        raw(index)?.takeIf { !it.startsWith("=") }?.trim()?.takeIf { it.isNotBlank() }

    private fun SheetRow.number(index: Int): Double =
        manualNumber(index) ?: 0.0

    private fun SheetRow.manualNumber(index: Int): Double? =
        text(index)?.parseFlexibleNumber()

    private fun SheetRow.date(index: Int): LocalDate? {
        val value = text(index)?.parseFlexibleNumber() ?: return null
        return excelSerialToDateTime(value)?.toLocalDate()
    }

    private fun SheetRow.dateTime(index: Int): Instant? {
        val value = text(index)?.parseFlexibleNumber() ?: return null
        return excelSerialToDateTime(value)?.atZone(ZoneId.systemDefault())?.toInstant()
    }

    /**
     * Only rawValue is checked, so a row whose only cells hold formulas counts as blank and is
     * skipped.
     */
    private fun SheetRow.isMeaningfullyBlank(): Boolean =
        cells.values.all { it.rawValue.isNullOrBlank() }

    /**
     * Strips one leading ¥ or ￥ and all commas and spaces, and a trailing % divides by 100. For
     * example, "¥1,234.5" gives 1234.5 and "12.5%" gives 0.125; text with other characters gives
     * null.
     */
    private fun String.parseFlexibleNumber(): Double? {
        val normalized = trim()
            .removePrefix("￥")
            .removePrefix("¥")
            .replace(",", "")
            .replace(" ", "")
        if (normalized.isBlank()) return null
        if (normalized.endsWith("%")) {
            return normalized.removeSuffix("%").toDoubleOrNull()?.div(100.0)
        }
        return normalized.toDoubleOrNull()
    }

    /**
     * Tries, in order, a date-only value at local midnight, an Excel serial, the date-time
     * patterns and an ISO-8601 instant. The first success wins, and if all of them fail the result
     * is null.
     */
    private fun String?.parseDateTime(): Instant? {
        val value = this?.trim()?.takeIf { it.isNotBlank() } ?: return null
        value.parseLegacyDate()?.let { return it.atStartOfDay(ZoneId.systemDefault()).toInstant() }
        value.parseFlexibleNumber()?.let { number ->
            excelSerialToDateTime(number)?.let { return it.atZone(ZoneId.systemDefault()).toInstant() }
        }
        val patterns = listOf(
            "yyyy-MM-dd HH:mm",
            "yyyy-M-d H:mm",
            "yyyy/MM/dd HH:mm",
            "yyyy/M/d H:mm",
            "yyyy.MM.dd HH:mm",
            "yyyy.M.d H:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/M/d H:mm:ss",
        )
        patterns.forEach { pattern ->
            try {
                val formatter = DateTimeFormatter.ofPattern(pattern, Locale.CHINA)
                return LocalDateTime.parse(value, formatter).atZone(ZoneId.systemDefault()).toInstant()
            } catch (e: DateTimeParseException) {
                // 尝试下一个格式
            }
        }
        return runCatching { Instant.parse(value) }.getOrNull()
    }

    // Excel 日期序列号以 1899-12-30 为第 0 天，小数部分为当天的时间。
    private fun excelSerialToDateTime(value: Double): LocalDateTime? {
        // NaN, infinities and values below 1 are rejected. 45000.5 gives day 45000 at 12:00:00,
        // because 0.5 × 86400 = 43200 seconds.
        if (value.isNaN() || value.isInfinite() || value < 1.0) return null
        val days = floor(value).toLong()
        val seconds = ((value - days) * 86400.0).roundToLong()
        return LocalDate.of(1899, 12, 30).atStartOfDay().plusDays(days).plusSeconds(seconds)
    }

    /**
     * Formats in the device time zone, so near midnight at a month boundary the month can differ
     * from the UTC month.
     */
    private fun Instant.toMonthText(): String =
        atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM"))

    /**
     * Maps a legacy stage word to status fields. Only the archived words set archivedAt, using the
     * import time; any other word, including the default 脚本, gives all-incomplete statuses.
     */
    private fun stageStatuses(stage: String, now: Instant): StageStatuses =
        when (stage.trim()) {
            "初稿" -> StageStatuses("已完成", "未完成", "否", "否", "否", null)
            "发布" -> StageStatuses("已完成", "已完成", "是", "否", "否", null)
            "结款" -> StageStatuses("已完成", "已完成", "是", "已发布", "否", null)
            "终稿" -> StageStatuses("已完成", "已完成", "否", "否", "否", null)
            "已归档", "复盘归档" -> StageStatuses("已完成", "已完成", "是", "已发布", "是", now)
            else -> StageStatuses("未完成", "未完成", "否", "否", "否", null)
        }

    /**
     * Collects the name and relationship ID of each sheet element in document order; a sheet
     * lacking either is skipped.
     */
    private class WorkbookHandler : DefaultHandler() {
        val sheets = mutableListOf<SheetInfo>()

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes) {
            if (elementName(localName, qName) != "sheet") return
            val name = value(attributes, "name") ?: return
            val relationshipId = relationshipId(attributes) ?: return
            sheets += SheetInfo(name, relationshipId)
        }
    }

    /**
     * Builds one string per si element by joining every t element inside it, so rich-text runs
     * merge into one value. The list index is the shared-string index that cells refer to.
     */
    private class SharedStringsHandler : DefaultHandler() {
        val values = mutableListOf<String>()
        private var current: StringBuilder? = null
        private var inText = false

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes) {
            when (elementName(localName, qName)) {
                "si" -> current = StringBuilder()
                "t" -> inText = true
            }
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            if (inText) current?.append(ch, start, length)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            when (elementName(localName, qName)) {
                "t" -> inText = false
                "si" -> {
                    // An si with no text still adds an empty string, which keeps later indices
                    // aligned.
                    values += current?.toString() ?: ""
                    current = null
                }
            }
        }
    }

    /**
     * Maps each Relationship Id to its raw Target; a repeated Id keeps the last target.
     */
    private class RelationshipsHandler : DefaultHandler() {
        val relationships = mutableMapOf<String, String>()

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes) {
            if (elementName(localName, qName) != "Relationship") return
            val id = value(attributes, "Id") ?: return
            val target = value(attributes, "Target") ?: return
            relationships[id] = target
        }
    }

    /**
     * Builds SheetRow values from sheet XML. State is reset at each row and c element, characters
     * go to whichever v, f or inline t element is open, and a cell is stored at its closing tag.
     */
    private class SheetHandler(
        private val sharedStrings: List<String>,
    ) : DefaultHandler() {
        val rows = mutableListOf<SheetRow>()

        private var currentRowNum = 0
        private var currentCells = mutableMapOf<Int, SheetCell>()
        private var currentColumn = 0
        private var currentType: String? = null
        private var inValue = false
        private var inFormula = false
        private var inInlineText = false
        private var valueBuilder: StringBuilder? = null
        private var formulaBuilder: StringBuilder? = null
        private var inlineBuilder: StringBuilder? = null

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes) {
            when (elementName(localName, qName)) {
                "row" -> {
                    // Without an r attribute, the row number is one more than the number of rows
                    // stored so far.
                    currentRowNum = value(attributes, "r")?.toIntOrNull() ?: (rows.size + 1)
                    currentCells = mutableMapOf()
                }

                "c" -> {
                    // The column comes from the letters of the cell reference; without a
                    // reference, it falls back to the number of cells stored so far in the row.
                    currentColumn = value(attributes, "r")?.let(::columnIndex) ?: currentCells.size
                    currentType = value(attributes, "t")
                    valueBuilder = null
                    formulaBuilder = null
                    inlineBuilder = null
                    inValue = false
                    inFormula = false
                    inInlineText = false
                }

                "v" -> {
                    inValue = true
                    valueBuilder = StringBuilder()
                }

                "f" -> {
                    inFormula = true
                    formulaBuilder = StringBuilder()
                }

                "t" -> if (currentType == "inlineStr" || currentType == "str") {
                    inInlineText = true
                    // The builder is reused across t elements in the same cell, so their runs join
                    // into one string.
                    if (inlineBuilder == null) inlineBuilder = StringBuilder()
                }
            }
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            when {
                inValue -> valueBuilder?.append(ch, start, length)
                inFormula -> formulaBuilder?.append(ch, start, length)
                inInlineText -> inlineBuilder?.append(ch, start, length)
            }
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            when (elementName(localName, qName)) {
                "v" -> inValue = false
                "f" -> inFormula = false
                "t" -> inInlineText = false
                "c" -> {
                    // A cell with a formula keeps only the formula. Otherwise its resolved value
                    // is stored if it is not blank, so empty cells never enter the row map.
                    val formula = formulaBuilder?.toString()?.trim()?.takeIf { it.isNotBlank() }
                    val resolvedValue = if (formula == null) resolveCellValue() else null
                    if (formula != null || !resolvedValue.isNullOrBlank()) {
                        currentCells[currentColumn] = SheetCell(resolvedValue, formula)
                    }
                }

                "row" -> if (currentCells.isNotEmpty()) {
                    rows += SheetRow(
                        rowNum = currentRowNum,
                        cells = currentCells.toMap(),
                    )
                }
            }
        }

        /**
         * Shared-string cells look up the index and return null when it is out of range; booleans
         * become TRUE or FALSE; other types keep the v text. The result is trimmed.
         */
        private fun resolveCellValue(): String? {
            val raw = valueBuilder?.toString()
            val value = when (currentType) {
                "s" -> raw?.toIntOrNull()?.let(sharedStrings::getOrNull)
                "inlineStr", "str" -> inlineBuilder?.toString() ?: raw
                "b" -> when (raw) {
                    "1" -> "TRUE"
                    "0" -> "FALSE"
                    else -> raw
                }

                else -> raw
            }
            return value?.trim()
        }
    }

    private companion object {
        /**
         * Any failure, such as an unsupported feature, is discarded.
         */
        fun SAXParserFactory.trySetFeature(name: String, enabled: Boolean) {
            runCatching { setFeature(name, enabled) }
        }

        /**
         * Prefers the namespace-aware local name; otherwise it strips any prefix from the
         * qualified name.
         */
        fun elementName(localName: String?, qName: String?): String {
            if (!localName.isNullOrBlank()) return localName
            val prefixed = qName ?: return ""
            return if (prefixed.contains(':')) prefixed.substringAfter(':') else prefixed
        }

        /**
         * Looks up by qualified name first, then by local name or by the part after a prefix, so
         * "r:id" matches a request for "id".
         */
        fun value(attributes: Attributes, name: String): String? {
            return attributes.getValue(name) ?: (0 until attributes.length).firstNotNullOfOrNull { index ->
                val localName = attributes.getLocalName(index).ifBlank { null }
                val qName = attributes.getQName(index)
                if (localName == name || qName.substringAfter(':') == name) {
                    attributes.getValue(index)
                } else {
                    null
                }
            }
        }

        /**
         * Tries the relationships namespace, then the literal r:id name, then any attribute whose
         * local or unprefixed name is id.
         */
        fun relationshipId(attributes: Attributes): String? {
            val relationshipNamespace = "http://schemas.openxmlformats.org/officeDocument/2006/relationships"
            return attributes.getValue(relationshipNamespace, "id")
                ?: attributes.getValue("r:id")
                ?: value(attributes, "id")
        }

        /**
         * Converts the letter part of a reference to a zero-based column: "A1" gives 0 and "AB12"
         * gives 1×26+2−1 = 27. A reference without letters gives 0.
         */
        fun columnIndex(reference: String): Int {
            val letters = reference.takeWhile { it.isLetter() }.uppercase(Locale.US)
            var value = 0
            letters.forEach { char ->
                value = value * 26 + (char.code - 'A'.code + 1)
            }
            return (value - 1).coerceAtLeast(0)
        }
    }
}
