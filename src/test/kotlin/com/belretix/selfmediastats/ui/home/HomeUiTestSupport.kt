package com.belretix.selfmediastats.ui.home

import android.content.Context
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.data.resetAppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app started as on a device (WorkManager initialised, the server up), in local mode, over a
 * ledger 「测试账本」 holding the deals a test seeds before the activity starts.
 */
abstract class HomeUiTest {
    protected val ledger = Ledger(name = "测试账本")
    private val testName = TestName()

    /** The deals in 「测试账本」 when the named test starts. */
    protected open fun seededDeals(test: String): List<Deal> = emptyList()

    /** The ledgers on the device when the named test starts; the first is the current one. */
    protected open fun seededLedgers(test: String): List<Ledger> = listOf(ledger)

    private val host = object : ExternalResource() {
        override fun before() {
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            val context = ApplicationProvider.getApplicationContext<Context>()
            WorkManager.initialize(context, Configuration.Builder().build())
            StubServer.ensureStarted()
            whilePumpingMainLooper {
                val repositories = AppRepositories(context)
                val ledgers = seededLedgers(testName.methodName)
                ledgers.forEach { repositories.ledgerRepository.saveLedger(it) }
                ledgers.firstOrNull()?.let { LocalAppPreferences(context).setCurrentLedgerId(it.id) }
                seededDeals(testName.methodName).forEach { repositories.projectRepository.saveProject(ledger.id, it.copy(ledgerId = ledger.id)) }
            }
        }
    }
    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testName).around(host).around(compose)

    @After
    fun closeDatabase() = resetAppDatabase()

    private fun step() = shadowOf(Looper.getMainLooper()).idle()

    /** Scrolls a list that holds a matching node not composed yet (off screen) to it. */
    private fun scrolledTo(matcher: SemanticsMatcher): Boolean {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        return lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(matcher) }.isSuccess }
    }

    /** Waits until a node matches; coroutines resuming on the main thread run while waiting. */
    protected fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) {
            step()
            compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() || scrolledTo(matcher)
        }
    }

    protected fun waitUntilGone(text: String) = compose.waitUntil(5_000) {
        step()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    protected fun waitForText(text: String) = waitFor(hasText(text, substring = true))

    protected fun waitForTag(tag: String) = waitFor(hasTestTag(tag))

    protected fun clickText(text: String): SemanticsNodeInteraction {
        val clickable = hasText(text, substring = true) and hasClickAction()
        waitFor(clickable)
        return compose.onAllNodes(clickable)[0].performScrollToIfPossible().click()
    }

    protected fun clickTag(tag: String): SemanticsNodeInteraction {
        waitForTag(tag)
        return compose.onNodeWithTag(tag).performScrollToIfPossible().click()
    }

    /** The node's click action, wherever it lies (a tall dialog reaches past the small test screen). */
    private fun SemanticsNodeInteraction.click() = performSemanticsAction(SemanticsActions.OnClick)

    private fun SemanticsNodeInteraction.performScrollToIfPossible(): SemanticsNodeInteraction =
        try { performScrollTo() } catch (_: AssertionError) { this }

    /** Types into the text field that follows the label on screen (the editor's rows). */
    protected fun typeAfterLabel(label: String, text: String) {
        waitForText(label)
        val nodes = compose.onAllNodes(hasText(label) or hasSetTextAction(), useUnmergedTree = true).fetchSemanticsNodes()
        val labelIndex = nodes.indexOfFirst { !it.config.contains(SemanticsActions.SetText) }
        val fieldRank = nodes.take(labelIndex + 1).count { it.config.contains(SemanticsActions.SetText) }
        compose.onAllNodes(hasSetTextAction(), useUnmergedTree = true)[fieldRank].performScrollToIfPossible().performTextReplacement(text)
    }

    /** The deals of the test ledger as the database holds them. */
    protected fun storedDeals(): List<Deal> = runBlocking {
        AppRepositories().projectRepository.observeProjects(ledger.id).first()
    }

    /** The test ledger's receipts that are not deleted. */
    protected fun receipts(): List<Receipt> = runBlocking {
        AppRepositories().projectRepository.receiptsForLedger(ledger.id).first().filter { it.deletedAt == null }
    }

    protected fun trashedDeals(): List<Deal> = runBlocking {
        AppRepositories().database.dealDao().observeTrashByLedger(ledger.id).first()
    }

    /** Types into the text field tagged so, or the one inside the tagged node. */
    protected fun typeInTag(tag: String, text: String) {
        val field = hasSetTextAction() and (hasTestTag(tag) or hasAnyAncestor(hasTestTag(tag)))
        waitFor(field)
        compose.onNode(field).performTextReplacement(text)
    }

    protected fun waitForStored(predicate: (List<Deal>) -> Boolean) {
        compose.waitUntil(10_000) {
            step()
            predicate(storedDeals())
        }
    }
}
