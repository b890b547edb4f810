package com.belretix.selfmediastats.ui.mine

import android.content.Intent
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import androidx.compose.ui.test.hasText
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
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

    override fun beforeStart() = whilePumpingMainLooper { ledger = signInAsProWithLedger() }

    private fun brands(batch: () -> List<Deal>) = runCatching(batch).getOrNull()?.map { it.brand }

    @Test
    fun backupAndTemplateAreExportedAndAWorkbookImportedThroughThePicker() {
        val importer = ExcelImporter()
        fun read(uri: android.net.Uri) = runBlocking { importer.importLedgerFromUri(app.contentResolver, uri, ledger.id, LedgerTemplate.General) }
        openMineAsPro()
        tap("数据管理")
        tap("数据导出")
        tap("导出 Excel")
        val backup = documentUri("backup.xlsx")
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answerPicker(backup))
        until { brands { read(backup).projects } == listOf("甲公司") }

        back()
        tap("模板下载")
        val template = documentUri("template.xlsx")
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answerPicker(template))
        until { runCatching { read(template) }.getOrNull()?.let { it.issues.isEmpty() && it.categories.isNotEmpty() } == true }

        val filled = documentUri("filled.xlsx")
        app.contentResolver.openOutputStream(filled)!!.use { output ->
            Workbook(output, "test", "1.0").use { workbook ->
                val projects = workbook.newWorksheet(LedgerWorkbookMapper.ProjectSheet)
                LedgerWorkbookMapper.projectHeaders(LedgerTemplate.General).forEachIndexed { column, header ->
                    projects.value(0, column, header)
                    mapOf("客户" to "乙公司", "项目名称" to "画册", "合作金额" to "3000")[header]?.let { projects.value(1, column, it) }
                }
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
        until { brands { runBlocking { app.projectRepository.observeProjects(ledger.id).first() } }?.toSet() == setOf("甲公司", "乙公司") }
    }
}
