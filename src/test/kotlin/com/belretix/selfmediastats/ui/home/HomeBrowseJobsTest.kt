/*
 * Covers browsing the home tab: filtering, search, monthly orders, the calendar, switching and
 * creating ledgers, and the free plan's deal limit. For each test, seededLedgers and seededDeals
 * choose what the HomeUiTest host writes before the activity starts. Most tests share two deals:
 * one due today and one stored at ExecutionCompleted. Tests click by text or tag, then wait for a
 * screen to appear or for text to vanish. Two of them also read the repositories afterwards.
 */
package com.belretix.selfmediastats.ui.home

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.ProjectStage
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Finding deals from the home tab, the calendar, ledger switching and the free plan's limit. */
@RunWith(RobolectricTestRunner::class)
class HomeBrowseJobsTest : HomeUiTest() {
    /**
     * This ledger is only seeded for the switch test. It is listed second, so the base keeps
     * 「测试账本」 as the current ledger.
     */
    private val otherLedger = Ledger(name = "副业账本")
    /**
     * Sets 23:00 today in the system zone, so the deal's deadline falls on today's date.
     */
    private val dueToday = LocalDate.now().atTime(23, 0).atZone(ZoneId.systemDefault()).toInstant()

    /**
     * Branches on the test method's name. The limit test gets 50 deals and the fresh-install test
     * gets none.
     */
    override fun seededDeals(test: String) = when (test) {
        "freePlanDealLimitShowsItsDialog" -> (1..50).map { Deal(brand = "品牌$it", amount = 100.0) }
        "aFreshInstallCreatesItsLedgerThenRecordsADeal" -> emptyList()
        else -> listOf(
            Deal(brand = "晨光文具", product = "开学季", amount = 1000.0, cooperationAt = Instant.now(), deadlineAt = dueToday),
            Deal(
                brand = "元气森林", product = "夏日", amount = 500.0, cooperationAt = Instant.now(),
                workflowStage = ProjectStage.ExecutionCompleted.manualStorageValue,
            ),
        )
    }

    /**
     * An empty list saves no ledger and sets no current-ledger id.
     */
    override fun seededLedgers(test: String) = when (test) {
        "createLedgerFromTheSwitcher", "aFreshInstallCreatesItsLedgerThenRecordsADeal" -> emptyList()
        "switchLedgerFromTheSwitcher" -> listOf(ledger, otherLedger)
        else -> listOf(ledger)
    }

    @Test
    fun filterAndSearchDeals() {
        waitForText("晨光文具")
        // The test expects this filter to keep only the deal stored at ExecutionCompleted and to
        // hide 晨光文具.
        clickTag("home_filter_PendingPayment")
        waitFor(hasText("元气森林", substring = true))
        waitUntilGone("晨光文具")

        clickTag("home_search")
        typeInTag("home_search_input", "开学")
        // The results row joins brand and product, and the substring match on clickable nodes
        // finds it.
        clickText("晨光文具 开学季")
        waitForText("项目详情")
    }

    @Test
    fun monthOrdersThenOrderHistoryOpenADeal() {
        clickTag("home_month_orders")
        waitForTag("home_month_orders_screen")
        // Both seeded deals have cooperationAt set to now, so both fall in this month: 2 单.
        waitForText("2 单")
        clickText("查看全部订单")
        waitForTag("order_history_screen")
        clickText("元气森林")
        waitForText("项目详情")
    }

    @Test
    fun calendarShowsTheDealOnItsDueDayAndOpensIt() {
        clickTag("home_calendar")
        waitForTag("calendar_schedule_screen")
        // Only 晨光文具 has a deadline, dueToday, so it is the deal the calendar is expected to list.
        clickText("晨光文具")
        waitForText("项目详情")
    }

    @Test
    fun createLedgerFromTheSwitcher() {
        clickTag("home_ledger_switcher")
        clickTag("ledger_switcher_new")
        typeInTag("ledger_creation_name", "新账本")
        clickTag("ledger_creation_submit")
        clickText("确认创建")
        waitFor(hasText("新账本"))
        compose.onNodeWithTag("home_ledger_switcher").assertIsDisplayed()
        compose.onNodeWithText("新账本").assertIsDisplayed()
    }

    @Test
    fun aFreshInstallCreatesItsLedgerThenRecordsADeal() {
        // With no ledger the creation screen opens by itself.
        typeInTag("ledger_creation_name", "第一个账本")
        clickTag("ledger_creation_submit")
        clickText("确认创建")
        // Waits for the confirmation dialog to close before the add button is used.
        waitUntilGone("确认创建")
        clickTag("home_add_deal")
        typeAfterLabel("合作品牌", "星巴克")
        typeAfterLabel("产品／合作主题", "秋季新品")
        typeAfterLabel("合作金额", "2000")
        clickText("确认添加商单")
        waitForTag("home_dashboard")
        waitForText("星巴克")
        // A new AppRepositories reads the database directly. single() fails unless exactly one
        // ledger was created.
        val repositories = AppRepositories()
        val created = runBlocking { repositories.ledgerRepository.observeLedgers().first() }.single()
        assertEquals("第一个账本", created.name)
        assertEquals(listOf("星巴克"), runBlocking { repositories.projectRepository.observeProjects(created.id).first() }.map { it.brand })
    }

    @Test
    fun switchLedgerFromTheSwitcher() {
        waitForText("晨光文具")
        clickTag("home_ledger_switcher")
        // The item's tag is built from the ledger's name.
        clickTag("ledger_switcher_item_副业账本")
        waitFor(hasText("副业账本"))
        waitUntilGone("晨光文具")
    }

    @Test
    fun freePlanDealLimitShowsItsDialog() {
        // Matching is by substring, so any of 品牌1 or 品牌10 to 品牌19 satisfies this wait.
        waitForText("品牌1")
        clickTag("home_add_deal")
        waitForText("记账额度已达上限")
        // The editor's submit button is absent, so the limit dialog opened in place of the editor.
        assertTrue(compose.onAllNodes(hasText("确认添加商单")).fetchSemanticsNodes().isEmpty())
        clickText("我知道了")
        // The count is still 50 after dismissing, so nothing was added.
        assertEquals(50, storedDeals().size)
    }
}
