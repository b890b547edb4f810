/*
 * These tests run the Statistics tab with their own rule chain instead of ProApp. The host rule
 * resets WorkManager, starts the stub and clears the session. It optionally makes a paid Pro user,
 * then seeds a ledger through the application's repositories before the compose rule launches
 * MainActivity. The free test reads this month's metrics, drills down, shares a PNG and meets the
 * upgrade wall. The Pro test checks directory sort orders in the annual and all-years modes
 * against the seeded amounts.
 */
package com.belretix.selfmediastats.ui.stats

import android.content.Intent
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.SelfMediaStatsApplication
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The Statistics tab from the app's start, over a ledger with deals of this month and of two
 * earlier years, saved through the app's own repositories before the activity starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class StatisticsUiJobsTest {
    /**
     * The application context is the SelfMediaStatsApplication, whose repositories seed the data
     * below.
     */
    private val app = ApplicationProvider.getApplicationContext<SelfMediaStatsApplication>()
    /**
     * Read once, when the test class is constructed. The seeding and the month metrics both rely
     * on this same date.
     */
    private val today = LocalDate.now()
    /**
     * Null means a free user with an ownerless ledger. apply sets it before the seeding runs.
     */
    private var proPhone: String? = null

    private val host = object : ExternalResource() {
        // apply sees the Description before before() runs. That lets a method name starting "pro"
        // pick the signed-in phone ahead of the seeding.
        override fun apply(base: Statement, description: Description): Statement {
            if (description.methodName.startsWith("pro")) proPhone = "15705700031"
            return super.apply(base, description)
        }

        override fun before() = whilePumpingMainLooper {
            // Clearing WorkManagerImpl's static instances by reflection lets
            // WorkManager.initialize, which throws when already initialised, run again in this
            // process. The executor passed to initialize never runs the work it is given.
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(app, Configuration.Builder().setExecutor { }.build())
            StubServer.ensureStarted()
            // Creator Pro only the way the server allows: an order the test marks paid on the stub.
            SessionStore(app).clearSession()
            val owner = proPhone?.let { phone ->
                val user = signedInOnStub(phone)
                // The order is created through the app's own API. The stub then marks it paid, and
                // single() throws unless exactly one order carries that id.
                val order = user.api.createOrder(MembershipProductId.ProMonth, PaymentProviderId.Alipay, UUID.randomUUID().toString())
                onStub { orders.single { it.id == order.id }.apply { status = "paid"; paidAt = now() } }
                user.userId
            }
            val ledger = Ledger(name = "统计账本", ownerUserId = owner)
            app.ledgerRepository.saveLedger(ledger)
            // Each deal is placed at local noon of its day, which keeps the instant inside that
            // calendar day in the system zone. Each is saved as it is built.
            suspend fun deal(brand: String, platform: String, amount: Double, day: LocalDate) = Deal(
                ledgerId = ledger.id, brand = brand, publishChannel = platform, amount = amount,
                cooperationAt = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant(),
            ).also { app.projectRepository.saveProject(ledger.id, it) }
            // The first deal is kept so the receipt can reference its projectUuid.
            val paid = deal("甲", "抖音", 1500.0, today)
            deal("甲", "抖音", 1500.0, today)
            // This month totals 1500+1500+3×300+2000 = 5900 across 6 deals, the figures asserted
            // in the free test.
            repeat(3) { deal("乙", "小红书", 300.0, today) }
            deal("丙", "B站", 2000.0, today)
            // These two deals count only in the all-years mode, not in this month's or this year's
            // figures.
            deal("乙", "小红书", 800.0, today.minusYears(1))
            deal("甲", "抖音", 1000.0, today.minusYears(2))
            // One receipt of 1500 dated today is the month's whole inflow, ¥1,500.
            app.projectRepository.saveReceipt(ledger.id, Receipt(ledgerId = ledger.id, projectUuid = paid.projectUuid, amount = 1500.0, receivedAt = today))
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @After
    fun closeDatabase() = resetAppDatabase()

    /**
     * Each poll idles the main looper and runs then(), so a click is retried until the tag appears
     * or 15 s pass.
     */
    private fun awaitTag(tag: String, then: () -> Unit = {}) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        then()
        compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Back is sent through the activity's dispatcher on the UI thread.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    private fun openStatistics() {
        awaitTag("bottom_nav_Statistics")
        compose.onNodeWithTag("bottom_nav_Statistics").performClick()
        awaitTag("monthly_report_list")
    }

    /** The directory's row names from top to bottom after a tap on [sort]. */
    private fun directoryOrder(dimension: String, sort: String): List<String> {
        // Clicks the sort chip, waits for idle, then collects the row tags with this prefix in
        // tree order and strips the prefix.
        compose.onNodeWithTag("statistics_business_sort:$sort").performClick()
        compose.waitForIdle()
        val prefix = "statistics_business_directory_row:$dimension:"
        return compose.onAllNodes(SemanticsMatcher("row") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefix) == true })
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.TestTag].removePrefix(prefix) }
    }

    @Test
    fun freeUserSeesTheMonthDrillsDownOpensTheMonthReportSharesAPngAndIsAskedToUpgrade() {
        openStatistics()
        compose.onNodeWithTag("monthly_metric_value:deal_count").assertTextContains("6 单")
        compose.onNodeWithTag("monthly_metric_value:deal_amount").assertTextContains("¥5,900")
        compose.onNodeWithTag("monthly_metric_value:monthly_inflow").assertTextContains("¥1,500")

        compose.onNodeWithTag("monthly_metric_value:deal_count").performClick()
        awaitTag("statistics_order_history")
        compose.onNodeWithTag("statistics_order_count").assertTextContains("6 单", substring = true)
        compose.onNodeWithTag("statistics_order_total").assertTextContains("¥5,900", substring = true)
        back()
        awaitTag("monthly_report_list")

        // The month report: Home's month orders → confirmed orders opens it under the drill-down.
        compose.onNodeWithTag("bottom_nav_Home").performClick()
        awaitTag("home_month_orders")
        compose.onNodeWithTag("home_month_orders").performClick()
        awaitTag("home_month_orders_screen")
        compose.onNodeWithText("确认订单").performClick()
        awaitTag("statistics_order_history")
        back()
        awaitTag("monthly_analysis_screen")
        val report = compose.onNode(hasScrollToIndexAction() and hasAnyAncestor(hasTestTag("monthly_analysis_screen")))
        report.performScrollToNode(hasTestTag("monthly_summary_card"))
        compose.onNodeWithTag("monthly_metric_value:deal_count").assertTextContains("6 单")
        // The type composition groups the deals by type (none has one), not by platform.
        report.performScrollToNode(hasTestTag("monthly_breakdown:类型构成"))
        compose.onNode(hasText("未填写") and hasAnyAncestor(hasTestTag("monthly_breakdown:类型构成"))).assertExists()
        report.performScrollToNode(hasText("生成分享图"))
        compose.onNodeWithText("生成分享图").performClick()
        compose.onNode(hasText("生成分享图") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForIdle()
        // The started activity is a chooser, and the send intent is carried in its EXTRA_INTENT.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        // The stream URI's authority is the package name plus ".files", the app's FileProvider
        // authority.
        assertEquals("${app.packageName}.files", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        val png = File(app.cacheDir, "statistics_share/statistics-card.png").readBytes()
        // The first four bytes must match the start of the PNG file signature.
        assertEquals(listOf(0x89, 0x50, 0x4E, 0x47), png.take(4).map { it.toInt() and 0xFF })

        back()
        awaitTag("monthly_report_list")
        compose.onNodeWithTag("statistics_mode:Annual").performClick()
        awaitTag("monthly_report_list")
        // In annual mode a free user gets the upgrade text, and the next assertion shows no annual
        // list.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("升级 Creator Pro 解锁月报与趋势").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, compose.onAllNodesWithTag("annual_report_list").fetchSemanticsNodes().size)
    }

    @Test
    fun proUserOpensTheAnnualAndAllYearsReportsAndSortsTheDirectories() {
        openStatistics()
        // The annual chip is re-clicked on each poll until the annual list appears.
        awaitTag("annual_report_list") { compose.onNodeWithTag("statistics_mode:Annual").performClick() }
        compose.onNodeWithTag("annual_report_list").performScrollToNode(hasTestTag("annual_business_view_all:Brand"))
        compose.onNodeWithTag("annual_business_view_all:Brand").performClick()
        awaitTag("statistics_business_directory_screen:Brand")
        // This year by income: 甲 3000, 丙 2000, 乙 900.
        assertEquals(listOf("甲", "丙", "乙"), directoryOrder("Brand", "Income"))
        // By orders: 乙 has 3, 甲 has 2 and 丙 has 1.
        assertEquals(listOf("乙", "甲", "丙"), directoryOrder("Brand", "Orders"))
        // By average: 丙 2000, 甲 1500, 乙 300.
        assertEquals(listOf("丙", "甲", "乙"), directoryOrder("Brand", "AverageUnitPrice"))
        back()

        awaitTag("historical_report_list") { compose.onNodeWithTag("statistics_mode:AllYears").performClick() }
        // The historical list is scrolled to the Platform card, whose view-all button carries the
        // annual_business_view_all tag.
        compose.onNodeWithTag("historical_report_list").performScrollToNode(hasTestTag("historical_business_card:Platform"))
        compose.onNodeWithTag("annual_business_view_all:Platform").performClick()
        awaitTag("statistics_business_directory_screen:Platform")
        // All years by income: 抖音 3000+1000 = 4000, B站 2000, 小红书 900+800 = 1700.
        assertEquals(listOf("抖音", "B站", "小红书"), directoryOrder("Platform", "Income"))
        // By orders: 小红书 has 4, 抖音 has 3 and B站 has 1.
        assertEquals(listOf("小红书", "抖音", "B站"), directoryOrder("Platform", "Orders"))
        // By average: B站 2000, 抖音 4000/3 ≈ 1333, 小红书 1700/4 = 425.
        assertEquals(listOf("B站", "抖音", "小红书"), directoryOrder("Platform", "AverageUnitPrice"))
    }
}
