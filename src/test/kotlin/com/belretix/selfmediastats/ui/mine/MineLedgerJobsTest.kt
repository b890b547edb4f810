/*
 * Drives the trash from the Mine tab on a tall screen. Three deals in one seeded ledger are saved
 * and trashed before the activity's UI is used. One is restored, one is deleted forever and the
 * last goes when the bin is emptied. The result is checked in both the repository and the raw
 * database rows.
 */
package com.belretix.selfmediastats.ui.mine

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The trash, from the app's Mine tab.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MineLedgerJobsTest : MineAppTest() {
    @Test
    fun trashRestoresDeletesForeverAndEmpties() {
        val ledger = seedLedger("测试账本", LedgerTemplate.SelfMedia)
        // Roles follow list order: 品牌甲 is restored, 品牌乙 is deleted forever and 品牌丙 is left for the
        // empty-bin step.
        val (kept, gone, rest) = listOf("品牌甲", "品牌乙", "品牌丙").map { brand ->
            Deal(ledgerId = ledger.id, brand = brand, amount = 1000.0).also {
                // Each deal is trashed right after it is saved, so all three start in the bin.
                runBlocking {
                    app.projectRepository.saveProject(ledger.id, it)
                    app.projectRepository.trashProject(ledger.id, it.projectUuid)
                }
            }
        }
        openMine()
        tap("数据管理")
        tap("回收站")
        tap(hasText("恢复") and hasAnyAncestor(hasTestTag("recycle_bin_item_${kept.projectUuid}")))
        // The restore is proven in storage: the ledger's project list must become exactly the
        // restored brand.
        until { runBlocking { app.projectRepository.observeProjects(ledger.id).first() }.map { it.brand } == listOf("品牌甲") }
        tap(hasText("永久删除") and hasAnyAncestor(hasTestTag("recycle_bin_item_${gone.projectUuid}")))
        tap("永久删除", inDialog = true)
        until { !shows(hasTestTag("recycle_bin_item_${gone.projectUuid}")) && shows(hasTestTag("recycle_bin_item_${rest.projectUuid}")) }
        tapTag("recycle_bin_empty")
        tap("清空", inDialog = true)
        until { shows("回收站是空的") }
        // The DAO rows may carry a deletedAt, so only rows without one count as live, and the
        // restored deal must be the only such row.
        val rows = runBlocking { app.database.dealDao().observeByLedger(ledger.id).first() }
        assertEquals(listOf("品牌甲"), rows.filter { it.deletedAt == null }.map { it.brand })
    }
}
