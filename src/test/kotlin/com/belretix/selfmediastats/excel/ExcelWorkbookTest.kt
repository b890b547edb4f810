/*
 * Checks Excel round trips under Robolectric against the app database. The tests cover a full
 * backup exported and then imported into a fresh ledger, the blank import template read back, a
 * filled template checked row by row, and legacy deal sheets in two column layouts. Files travel
 * through content Uris whose streams the shadow ContentResolver serves from files in the cache
 * directory. Each test opens repositories with AppRepositories, and resetAppDatabase after each
 * test hands the next one a fresh database.
 */
package com.belretix.selfmediastats.excel

import android.net.Uri
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.data.testContext
import com.belretix.selfmediastats.domain.TemplatePresentation
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.zip.ZipFile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dhatim.fastexcel.Workbook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExcelWorkbookTest {
    /**
     * A getter, so each use reads the resolver of the current test context.
     */
    private val resolver get() = testContext.contentResolver
    private val importer = ExcelImporter()

    @After
    fun closeDatabase() = resetAppDatabase()

    /**
     * A document as the system picker hands it over; the test plays its provider with a file. (Streams of
     * file:// Uris need --add-opens java.base/java.io under Robolectric on JDK 17.)
     */
    private fun fileUri(name: String): Uri {
        val file = File(testContext.cacheDir, name)
        // The document id is the encoded "primary:" name, so each file name gets its own Uri.
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/" + Uri.encode("primary:$name"))
        // Every open creates a new stream on the same file, so later reads see what the exporter
        // wrote.
        shadowOf(resolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadowOf(resolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /**
     * Level 1 and level 2 categories together, each taken as the first value its Flow emits.
     */
    private suspend fun AppRepositories.categories(ledgerId: String) =
        projectRepository.categories(ledgerId, 1).first() + projectRepository.categories(ledgerId, 2).first()

    /** What a backup must carry over, with category ids read as names (ids differ between ledgers). */
    private suspend fun AppRepositories.contents(ledgerId: String): Pair<List<List<Any?>>, Set<List<Any?>>> {
        val names = categories(ledgerId).associate { it.id to it.name }
        // Sorting by brand makes the comparison independent of the order in which the repository
        // returns projects; each deal becomes the list of fields a backup must keep, projectUuid
        // included.
        val deals = projectRepository.observeProjects(ledgerId).first().sortedBy { it.brand }.map {
            listOf(
                it.projectUuid, it.brand, it.product, it.prContact, names[it.primaryCategoryId], names[it.secondaryCategoryId],
                it.amount, it.rebateRate, it.platformCommissionRate, it.otherCost, it.effectiveReceivedAmount,
                it.cooperationAt, it.deadlineDate, it.publishUrl, it.workflowStage, it.note,
            )
        }
        // Receipts are compared as a set, so their order does not matter, but their ids must
        // survive the round trip.
        val receipts = projectRepository.receiptsForLedger(ledgerId).first()
            .map { listOf(it.id, it.projectUuid, it.amount, it.receivedAt, it.note) }.toSet()
        return deals to receipts
    }

    @Test
    fun backupExportImportsIntoNewLedger() = runBlocking<Unit> {
        val app = AppRepositories()
        val ledger = Ledger(name = "自媒体账本")
        app.ledgerRepository.saveLedger(ledger)
        // Saving the ledger seeds the default categories that category() looks up by name; first
        // throws if a name is missing.
        val categories = app.categories(ledger.id)
        fun category(name: String) = categories.first { it.name == name }.id
        val day = LocalDate.of(2026, 3, 2)
        val first = Deal(
            ledgerId = ledger.id, brand = "品牌甲", product = "面霜", prContact = "小王",
            primaryCategoryId = category("小红书"), secondaryCategoryId = category("报备视频"),
            amount = 5000.0, rebateRate = 0.1, platformCommissionRate = 0.05, otherCost = 200.0,
            cooperationAt = day.atStartOfDay(ZoneId.systemDefault()).toInstant(), deadlineDate = day.plusDays(10),
            publishUrl = "https://example.com/a", workflowStage = ProjectStage.ExecutionCompleted.storageValue, note = "首单",
        )
        val second = Deal(
            ledgerId = ledger.id, brand = "品牌乙", product = "耳机", primaryCategoryId = category("微博"),
            amount = 3000.0, cooperationAt = day.plusDays(3).atStartOfDay(ZoneId.systemDefault()).toInstant(),
        )
        // Projects are saved before their receipts, which refer to them by projectUuid.
        listOf(first, second).forEach { app.projectRepository.saveProject(ledger.id, it) }
        listOf(
            Receipt(ledgerId = ledger.id, projectUuid = first.projectUuid, amount = 2000.0, receivedAt = day.plusDays(12), note = "定金"),
            Receipt(ledgerId = ledger.id, projectUuid = first.projectUuid, amount = 1550.0, receivedAt = day.plusDays(20)),
            Receipt(ledgerId = ledger.id, projectUuid = second.projectUuid, amount = 3000.0, receivedAt = day.plusDays(5)),
        ).forEach { app.projectRepository.saveReceipt(ledger.id, it) }
        val original = app.contents(ledger.id)

        // Writes go to the cache file behind this Uri, which the zip check below opens directly.
        val backup = fileUri("芝麻商单备份.xlsx")
        ExcelExporter().exportToUri(
            resolver, backup, ledger.id, LedgerTemplate.SelfMedia,
            app.projectRepository.observeProjects(ledger.id).first(), app.projectRepository.receiptsForLedger(ledger.id).first(), categories,
        )

        // The header row stays in view and rates show as percentages.
        val (projectSheet, styles) = ZipFile(File(testContext.cacheDir, "芝麻商单备份.xlsx")).use { zip ->
            listOf("xl/worksheets/sheet1.xml", "xl/styles.xml").map { zip.getInputStream(zip.getEntry(it)).reader().readText() }
        }
        assertTrue(projectSheet, Regex("<pane [^>]*ySplit=\"1\"").containsMatchIn(projectSheet) && "0.00%" in styles)

        // Restored on a fresh install: a new database with a new ledger.
        resetAppDatabase()
        // With the database reset, only the exported file is left, so the final comparison shows
        // what the backup alone carries.
        val restored = AppRepositories()
        val target = Ledger(name = "恢复的账本")
        restored.ledgerRepository.saveLedger(target)
        // The target ledger has a fresh id, so deals come back under target.id and categories
        // match only by name.
        val batch = importer.importLedgerFromUri(resolver, backup, target.id, LedgerTemplate.SelfMedia)
        assertEquals(emptyList<WorkbookIssue>(), batch.issues)
        restored.projectRepository.importLedgerBatch(target.id, batch, replaceExisting = false)

        assertEquals(original, restored.contents(target.id))
        // These size checks keep the equality above from passing on two empty snapshots.
        assertEquals(2, original.first.size)
        assertEquals(3, original.second.size)
    }

    /**
     * Writes the headers in row 0 and each row's values under the column of their header; every
     * value is written as text, so the importer has to parse strings such as "8,000".
     */
    private fun Workbook.sheet(name: String, headers: List<String>, rows: List<Map<String, String>>) {
        val sheet = newWorksheet(name)
        headers.forEachIndexed { column, header -> sheet.value(0, column, header) }
        rows.forEachIndexed { index, row ->
            row.forEach { (header, value) -> sheet.value(index + 1, headers.indexOf(header), value) }
        }
    }

    @Test
    fun templateReadsBackAndFilledRowsAreCheckedRowByRow() = runBlocking<Unit> {
        val app = AppRepositories()
        val ledger = Ledger(name = "接单账本", template = LedgerTemplate.General.storageValue)
        app.ledgerRepository.saveLedger(ledger)
        val template = fileUri("芝麻项目账本导入模板.xlsx")
        ExcelTemplateExporter().exportToUri(resolver, template, ledger.id, LedgerTemplate.General, emptyList())
        // The blank template has all three sheets with their header rows, no projects and the default types.
        val blank = importer.importLedgerFromUri(resolver, template, ledger.id, LedgerTemplate.General)
        assertEquals(emptyList<WorkbookIssue>(), blank.issues)
        assertTrue(blank.projects.isEmpty())
        assertEquals(
            TemplatePresentation.forTemplate(LedgerTemplate.General).primaryDefaults,
            blank.categories.filter { it.level == 1 }.map { it.name },
        )

        val filled = fileUri("filled.xlsx")
        resolver.openOutputStream(filled)!!.use { output ->
            Workbook(output, "test", "1.0").use { workbook ->
                workbook.sheet(
                    LedgerWorkbookMapper.ProjectSheet, LedgerWorkbookMapper.projectHeaders(LedgerTemplate.General),
                    listOf(
                        mapOf("客户" to "甲公司", "项目名称" to "官网改版", "服务类型" to "设计", "合作金额" to "8,000",
                            "成本输入方式" to "比例", "成本值" to "10", "确认时间" to "2026/3/1", "当前状态" to "执行"),
                        mapOf("客户" to "乙公司", "项目名称" to "文案", "合作金额" to "待定"),
                    ),
                )
                // The receipt and category sheets carry headers only, so the workbook still has
                // all three sheets.
                workbook.sheet(LedgerWorkbookMapper.ReceiptSheet, LedgerWorkbookMapper.receiptHeaders, emptyList())
                workbook.sheet(LedgerWorkbookMapper.CategorySheet, LedgerWorkbookMapper.categoryHeaders, emptyList())
            }
        }
        val batch = importer.importLedgerFromUri(resolver, filled, ledger.id, LedgerTemplate.General)
        // The rejected row is left out of projects, so only the first row remains.
        val good = batch.projects.single()
        // "8,000" loses its thousands separator, the cost method "比例" turns 10 into 0.1, and the
        // status "执行" maps to InProgress.
        assertEquals(listOf("甲公司", "官网改版", "设计", 8000.0, 0.1, ProjectStage.InProgress.storageValue),
            listOf(good.brand, good.product, good.publishChannel, good.amount, good.generalCostValue, good.workflowStage))
        // "待定" is not a number, and it is reported at row 3 because the header is row 1 and this
        // is the second data row.
        assertEquals(
            listOf(WorkbookIssue(LedgerWorkbookMapper.ProjectSheet, 3, "合作金额", "请输入有效数字", WorkbookIssueSeverity.Blocking)),
            batch.issues,
        )
        // A blocking issue stops the whole import: nothing reaches the ledger.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { app.projectRepository.importLedgerBatch(ledger.id, batch, replaceExisting = false) }
        }
        // The first row was valid, yet it was not saved either.
        assertTrue(app.projectRepository.observeProjects(ledger.id).first().isEmpty())
    }

    @Test
    fun legacyRowsKeepTheirPublishLinkInEitherColumnLayout() {
        val bytes = ByteArrayOutputStream().also { output ->
            Workbook(output, "test", "1.0").use { workbook ->
                val sheet = workbook.newWorksheet(SimpleImportTemplate.DealSheet)
                // Only the brand header is written, so the other columns are read by position.
                sheet.value(0, 1, "品牌")
                listOf(1 to "ordinary", 2 to "shifted").forEach { (row, brand) ->
                    sheet.value(row, 1, brand)
                    sheet.value(row, 6, 1000)
                    sheet.value(row, 10, "2025-06-01")
                }
                // Ordinary layout: stage in column 11, link in 12. Shifted layout without a
                // remittance date: stage in column 12, link in 13.
                sheet.value(1, 11, "执行中")
                sheet.value(1, 12, "https://example.com/a")
                sheet.value(2, 12, "执行中")
                sheet.value(2, 13, "https://example.com/b")
            }
        }.toByteArray()
        // Brands are unique here, so associateBy loses no deal.
        val deals = importer.importFromStream(ByteArrayInputStream(bytes)).deals.associateBy { it.brand }
        assertEquals("https://example.com/a", deals.getValue("ordinary").publishUrl)
        assertEquals("https://example.com/b", deals.getValue("shifted").publishUrl)
        // Both layouts also read the stage from the right column.
        assertEquals(setOf("执行中"), deals.values.map { it.cooperationStatus }.toSet())
    }
}
