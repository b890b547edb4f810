/*
 * Tests the ViewModel wired the way the app builds it, over the Application's real repositories
 * and preferences. Each test saves one ledger, seeds deals through the project repository, then
 * builds the ViewModel and polls its uiState with awaitState until a condition holds. The tests
 * cover the deal list and its filters, the free plan's deal limit, and the refusal of writes
 * outside the current ledger and of a second ledger. Assertions read the snapshot awaitState
 * returns, and the repositories are checked afterwards to see that a refusal wrote nothing.
 */
package com.belretix.selfmediastats.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.belretix.selfmediastats.SelfMediaStatsApplication
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.ExcelTemplateExporter
import com.belretix.selfmediastats.membership.FREE_TASK_LIMIT
import com.belretix.selfmediastats.reminder.ReminderScheduler
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelfMediaStatsViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<SelfMediaStatsApplication>()
    private val ledger = Ledger(name = "自媒体账本")

    @Before
    fun setUp() = runBlocking {
        // No startup provider runs here; an executor that never runs keeps queued syncs idle.
        if (!WorkManager.isInitialized()) {
            // WorkManager.initialize throws once WorkManager is already initialised in the
            // process, so only the first setup that finds it uninitialised calls it.
            WorkManager.initialize(app, Configuration.Builder().setExecutor { }.build())
        }
        // This is the only ledger saved, and the tests expect the ViewModel to settle on it as the
        // current ledger.
        app.ledgerRepository.saveLedger(ledger)
    }

    @After
    fun tearDown() = resetAppDatabase()

    /** The ViewModel as the app builds it: the Application's repositories and preferences, no session. */
    private fun viewModel() = SelfMediaStatsViewModel(
        appContext = app,
        repository = app.repository,
        ledgerRepository = app.ledgerRepository,
        projectRepository = app.projectRepository,
        preferences = app.preferences,
        importer = ExcelImporter(),
        exporter = ExcelExporter(),
        templateExporter = ExcelTemplateExporter(),
        reminderScheduler = ReminderScheduler(),
        sessionRevocationFence = app.sessionRevocationFence,
    )

    /**
     * Idles the main looper before each read so work posted there reaches uiState. It then returns
     * the first state that matches, so callers assert on that snapshot and not on a later value.
     * After 10 seconds without a match, check fails with the last state seen.
     */
    private fun SelfMediaStatsViewModel.awaitState(condition: (SelfMediaUiState) -> Boolean): SelfMediaUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = uiState.value
            if (condition(state)) return state
            check(System.currentTimeMillis() < deadline) { "state never matched: $state" }
            Thread.sleep(20)
        }
    }

    /**
     * Every deal belongs to the test ledger and costs 1000. archived stamps archivedAt with the
     * current time; otherwise it stays null.
     */
    private fun deal(brand: String, channel: String = "抖音", archived: Boolean = false) =
        Deal(ledgerId = ledger.id, brand = brand, publishChannel = channel, amount = 1000.0, archivedAt = if (archived) Instant.now() else null)

    @Test
    fun uiStateShowsTheCurrentLedgersDealsThroughItsFilters() = runBlocking {
        // A and D are on 抖音, B is on 小红书 and C is archived.
        listOf(deal("A"), deal("B", channel = "小红书"), deal("C", archived = true), deal("D")).forEach {
            app.projectRepository.saveProject(ledger.id, it)
        }
        // D's projectUuid exists only after saving, so it is looked up in the first emission of
        // observeProjects and then trashed.
        app.projectRepository.trashProject(ledger.id, app.projectRepository.observeProjects(ledger.id).first().first { it.brand == "D" }.projectUuid)
        val vm = viewModel()

        // The size 3 counts A, B and the archived C; the trashed D is not in allDeals.
        val loaded = vm.awaitState { it.allDeals.size == 3 }
        assertEquals(ledger.id, loaded.ledgerSession.currentLedgerId)
        // Archived deals stay out of the list until the archived filter is on; trashed ones go to the trash.
        assertEquals(listOf("A", "B"), loaded.visibleDeals.mapNotNull { it.brand }.sorted())
        assertEquals(listOf("D"), loaded.trashDeals.map { it.brand })

        vm.setPlatform("小红书")
        // Waiting on filters.platform makes sure visibleDeals is read from the state the filter
        // produced.
        assertEquals(listOf("B"), vm.awaitState { it.filters.platform == "小红书" }.visibleDeals.map { it.brand })
        // The platform is cleared first, because 小红书 combined with archived-only would match no
        // deal.
        vm.setPlatform(null)
        vm.toggleArchivedOnly()
        assertEquals(listOf("C"), vm.awaitState { it.filters.showArchivedOnly }.visibleDeals.map { it.brand })
    }

    @Test
    fun freePlanRefusesANewDealAtTheLimitButSavesEdits() = runBlocking {
        repeat(FREE_TASK_LIMIT) { app.projectRepository.saveProject(ledger.id, deal("品牌$it")) }
        val vm = viewModel()
        // The test waits until the membership entitlement is resolved, so the limit is tested
        // against a known plan.
        val full = vm.awaitState { it.allDeals.size == FREE_TASK_LIMIT && vm.membershipCenterState.value.isEntitlementResolved }

        vm.saveDeal(deal("新品牌"))
        vm.awaitState { it.message != null }
        assertEquals("免费版最多记录 $FREE_TASK_LIMIT 个商单，请升级 Creator Pro", vm.uiState.value.message)
        // The refused deal left the stored count at the limit.
        assertEquals(FREE_TASK_LIMIT, app.projectRepository.observeProjects(ledger.id).first().size)

        // Without clearing, the next awaitState would match the refusal message still held in the
        // state.
        vm.clearMessage()
        // copy keeps the projectUuid, so this is an edit of a stored deal and is saved even at the
        // limit.
        val edited = full.allDeals.first().copy(brand = "改名品牌")
        vm.saveDeal(edited)
        assertEquals("项目已保存", vm.awaitState { it.message != null }.message)
        vm.awaitState { state -> state.allDeals.any { it.brand == "改名品牌" } }
        // runBlocking returns its last expression and awaitState returns a state, so Unit gives
        // the JUnit method a void result.
        Unit
    }

    @Test
    fun writesOutsideTheCurrentLedgerAndLedgersBeyondTheFreeLimitAreRefusedWithAMessage() = runBlocking {
        val vm = viewModel()
        // Writes are tried only once the ledger session has loaded with the test ledger as
        // current.
        vm.awaitState { it.ledgerSession.currentLedgerId == ledger.id && !it.ledgerSession.isLoading }

        vm.saveDeal(deal("别的账本").copy(ledgerId = "other-ledger"))
        assertEquals("当前记录不属于已选择的账本", vm.awaitState { it.message != null }.message)
        vm.clearMessage()
        vm.createLedger("第二个账本", LedgerTemplate.SelfMedia)
        assertEquals("普通用户最多可创建 1 个账本", vm.awaitState { it.message != null }.message)
        // Neither refusal wrote anything: the ledger has no deals and there is still one ledger.
        assertEquals(0, app.projectRepository.observeProjects(ledger.id).first().size)
        assertEquals(1, app.ledgerRepository.observeLedgers().first().size)
    }
}
