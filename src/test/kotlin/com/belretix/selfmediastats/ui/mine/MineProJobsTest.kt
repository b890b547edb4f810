/*
 * Exercises Excel export and import for a Pro account. Before the activity starts, beforeStart
 * signs in with a one-deal ledger, adds a second, empty ledger for the same owner, and adds a
 * receipt on the deal. The test exports a backup and a template through the create-document picker
 * and parses both with ExcelImporter. It then writes a filled workbook with fastexcel and appends
 * workbooks into each ledger through the open-document picker. Brands and receipt counts are read
 * back from the repository.
 */
package com.belretix.selfmediastats.ui.mine

import android.content.Intent
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import androidx.compose.ui.test.hasText
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.LedgerWorkbookMapper
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dhatim.fastexcel.Workbook
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The Excel files, for a Creator Pro account: the test pays the order on the
// stub server, the app finds the benefit there.
@RunWith(RobolectricTestRunner::class)
class MineProJobsTest : MineAppTest() {
    private lateinit var ledger: Ledger

    /**
     * Built at construction, so its id is known to the test before it is saved.
     */
    private val spare = Ledger(name = "备用账本", template = LedgerTemplate.General.storageValue)

    /**
     * This runs before the activity exists, so the app opens with both ledgers and the receipt
     * already stored.
     */
    override fun beforeStart() = whilePumpingMainLooper {
        ledger = signInAsProWithLedger()
        app.ledgerRepository.saveLedger(spare.copy(ownerUserId = ledger.ownerUserId))
        // single() also asserts that the Pro ledger holds exactly its one seeded deal.
        val deal = app.projectRepository.observeProjects(ledger.id).first().single()
        app.projectRepository.saveReceipt(ledger.id, Receipt(ledgerId = ledger.id, projectUuid = deal.projectUuid, amount = 5000.0))
    }

    /**
     * Yields null instead of throwing when the batch fails, for example on a file that is not
     * written yet, so a wait keeps polling.
     */
    private fun brands(batch: () -> List<Deal>) = runCatching(batch).getOrNull()?.map { it.brand }

    @Test
    fun backupAndTemplateAreExportedAndAWorkbookImportedThroughThePicker() {
        val importer = ExcelImporter()
        // Parses a picked file with the app's importer, targeting the Pro ledger's id and the
        // General template.
        fun read(uri: android.net.Uri) = runBlocking { importer.importLedgerFromUri(app.contentResolver, uri, ledger.id, LedgerTemplate.General) }
        openMineAsPro()
        tap("数据管理")
        tap("数据导出")
        tap("导出 Excel")
        val backup = documentUri("backup.xlsx")
        // Exporting must ask the system to create a document. answerPicker returns the action of
        // the intent the app started.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answerPicker(backup))
        // The backup must hold the single seeded deal.
        until { brands { read(backup).projects } == listOf("甲公司") }

        back()
        tap("模板下载")
        val template = documentUri("template.xlsx")
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answerPicker(template))
        // The template has no project rows but must parse without issues and carry at least one
        // category.
        until { runCatching { read(template) }.getOrNull()?.let { it.issues.isEmpty() && it.categories.isNotEmpty() } == true }

        val filled = documentUri("filled.xlsx")
        // Writing through the resolver lands in the cache file that documentUri registered for
        // this uri.
        app.contentResolver.openOutputStream(filled)!!.use { output ->
            Workbook(output, "test", "1.0").use { workbook ->
                val projects = workbook.newWorksheet(LedgerWorkbookMapper.ProjectSheet)
                // Row 0 gets every header. Row 1 fills only the three headers found in the map and
                // leaves the other columns empty.
                LedgerWorkbookMapper.projectHeaders(LedgerTemplate.General).forEachIndexed { column, header ->
                    projects.value(0, column, header)
                    mapOf("客户" to "乙公司", "项目名称" to "画册", "合作金额" to "3000")[header]?.let { projects.value(1, column, it) }
                }
                // The receipt and category sheets get header rows only, so the import finds them
                // but no data.
                for ((name, headers) in listOf(
                    LedgerWorkbookMapper.ReceiptSheet to LedgerWorkbookMapper.receiptHeaders,
                    LedgerWorkbookMapper.CategorySheet to LedgerWorkbookMapper.categoryHeaders,
                )) {
                    val sheet = workbook.newWorksheet(name)
                    headers.forEachIndexed { column, header -> sheet.value(0, column, header) }
                }
            }
        }
        tap("数据导入")
        tap("追加导入", inDialog = true)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answerPicker(filled))
        fun ledgerBrands(id: String) = brands { runBlocking { app.projectRepository.observeProjects(id).first() } }?.sortedBy { it }
        // The sort uses UTF-16 order, so 乙 (U+4E59) comes before 甲 (U+7532).
        until { ledgerBrands(ledger.id) == listOf("乙公司", "甲公司") }

        // The backup appended into its own ledger merges 甲公司; appended into a second ledger it
        // leaves the first ledger its deal.
        tap("数据导入")
        tap("追加导入", inDialog = true)
        answerPicker(backup)
        // The message reports one project and one receipt appended, yet the ledger still lists two
        // brands, so 甲公司 was merged and not duplicated.
        until { shows("已追加导入 1 个项目、1 条收款记录") }
        assertEquals(listOf("乙公司", "甲公司"), ledgerBrands(ledger.id))
        back()
        // Switching the current ledger on the Home tab makes the next import target the spare
        // ledger.
        tapTag("bottom_nav_Home")
        tapTag("home_ledger_switcher")
        tapTag("ledger_switcher_item_备用账本")
        tapTag("bottom_nav_Mine")
        tap("数据管理")
        tap("数据导入")
        tap("追加导入", inDialog = true)
        answerPicker(backup)
        until { ledgerBrands(spare.id) == listOf("甲公司") }
        assertEquals(listOf("乙公司", "甲公司"), ledgerBrands(ledger.id))
        // Each ledger ends with exactly one receipt: the merge did not double the original's
        // receipt, and the spare ledger got the backup's receipt.
        for (id in listOf(ledger.id, spare.id)) assertEquals(1, runBlocking { app.projectRepository.receiptsForLedger(id).first() }.size)
    }
}
