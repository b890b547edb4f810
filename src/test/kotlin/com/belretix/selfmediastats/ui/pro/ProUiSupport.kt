package com.belretix.selfmediastats.ui.pro

import android.Manifest
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.account.LoginPromptStore
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.sync.StubCloudUser
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app started as a device starts it, against the stub server: WorkManager initialised, the
 * server up and [phone] signed in by SMS before the activity starts. [setUp] (test code alone)
 * prepares the stub for the named test before the activity starts, as the app cannot be waited on
 * while test code calls the server.
 */
internal class ProApp(private val phone: String, private val setUp: suspend StubCloudUser.(test: String) -> Unit = {}) {
    lateinit var user: StubCloudUser
    private val testName = TestName()
    private val host = object : ExternalResource() {
        override fun before() = whilePumpingMainLooper {
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(ApplicationProvider.getApplicationContext<Context>(), Configuration.Builder().setExecutor { }.build())
            StubServer.ensureStarted()
            // FileProvider keeps each authority's roots for the process, but every test has its own cache dir.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            // Notifications allowed, as the Mine tests have it: else the app turns the stored reminders off for later tests.
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            user = signedInOnStub(phone)
            user.setUp(testName.methodName)
        }

        /** The session and login-prompt stores outlive the test in this process: leave them as a fresh install has them. */
        override fun after() = whilePumpingMainLooper {
            val context = ApplicationProvider.getApplicationContext<Context>()
            LoginPromptStore(context).let { it.completeLogin(it.explicitForceLoginGeneration.first()) }
            SessionStore(context).clearSession()
            resetAppDatabase()
            onStub { users.remove(user.userId); sessions.removeAll { it.userId == user.userId } }
            Unit
        }
    }
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()
    val rules: RuleChain = RuleChain.outerRule(testName).around(host).around(compose)

    /** Waits (running the main looper) until a node matches, scrolling the lists towards it. */
    fun reveal(matcher: SemanticsMatcher, timeoutMillis: Long = 20_000) {
        compose.waitUntil(timeoutMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() || scrolledTo(matcher)
        }
    }

    private fun scrolledTo(matcher: SemanticsMatcher): Boolean {
        // Vertical lists only: a horizontal row can keep one scroll call running for minutes.
        val lists = compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        return lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(matcher) }.isSuccess }
    }

    /** Waits (running the main looper) until [condition] holds. */
    fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    fun waitFor(text: String, substring: Boolean = false) = reveal(hasText(text, substring))

    fun openMineTab() = tapTag("bottom_nav_Mine")

    /** Taps the first clickable node showing [text] through its click action (wherever it lies on the small screen). */
    fun tap(text: String, substring: Boolean = false) = click(hasText(text, substring) and hasClickAction())

    fun tapTag(tag: String) = click(hasTestTag(tag))

    fun click(matcher: SemanticsMatcher) {
        reveal(matcher)
        compose.onAllNodes(matcher)[0].scrolledIfPossible().performSemanticsAction(SemanticsActions.OnClick)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun SemanticsNodeInteraction.scrolledIfPossible() = try { performScrollTo() } catch (_: AssertionError) { this }

    /** Types [text] into the [index]th text field on screen. */
    fun type(index: Int, text: String) {
        reveal(hasSetTextAction())
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Types into the text field that follows the label on screen (the editor's rows). */
    fun typeAfterLabel(label: String, text: String) {
        waitFor(label)
        val nodes = compose.onAllNodes(hasText(label) or hasSetTextAction(), useUnmergedTree = true).fetchSemanticsNodes()
        val labelIndex = nodes.indexOfFirst { !it.config.contains(SemanticsActions.SetText) }
        val fieldRank = nodes.take(labelIndex + 1).count { it.config.contains(SemanticsActions.SetText) }
        compose.onAllNodes(hasSetTextAction(), useUnmergedTree = true)[fieldRank].scrolledIfPossible().performTextReplacement(text)
    }
}
