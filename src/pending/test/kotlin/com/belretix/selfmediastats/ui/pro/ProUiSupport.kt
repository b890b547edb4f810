package com.belretix.selfmediastats.ui.pro

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.sync.StubCloudUser
import com.belretix.selfmediastats.sync.signedInOnStub
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app started as a device starts it, against the stub server: WorkManager initialised, the
 * server up and, when [phone] is given, that user signed in by SMS before the activity starts.
 */
internal class ProApp(private val phone: String?) {
    var user: StubCloudUser? = null
    private val host = object : ExternalResource() {
        override fun before() {
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(ApplicationProvider.getApplicationContext<Context>(), Configuration.Builder().build())
            StubServer.ensureStarted()
            user = phone?.let { runBlocking { signedInOnStub(it) } }
        }
    }
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()
    private val shots = object : org.junit.rules.TestWatcher() {
        override fun failed(e: Throwable, d: org.junit.runner.Description) {
            runCatching { java.io.File("/tmp/up_fail_${d.methodName}.txt").writeText(dump()) }
        }
    }
    val rules: RuleChain = RuleChain.outerRule(host).around(compose).around(shots)

    /** Waits (running the main looper) until [text] shows. */
    fun waitFor(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun openMineTab() {
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("bottom_nav_Mine").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("bottom_nav_Mine").performClick()
    }

    /** Waits until a node matching [matcher] exists, scrolling the lists towards it. */
    fun reveal(matcher: SemanticsMatcher, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
                val lists = compose.onAllNodes(hasScrollToNodeAction())
                for (i in lists.fetchSemanticsNodes().indices) runCatching { lists[i].performScrollToNode(matcher) }
            }
            compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Taps the first clickable node showing [text]. */
    fun tap(text: String, substring: Boolean = false) {
        val matcher = hasText(text, substring) and hasClickAction()
        reveal(matcher)
        compose.onAllNodes(matcher)[0].performScrollTo().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    fun tapTag(tag: String) {
        reveal(hasTestTag(tag))
        compose.onNodeWithTag(tag).performScrollTo().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Types [text] into the [index]th text field on screen. */
    fun type(index: Int, text: String) {
        reveal(hasSetTextAction())
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    fun dump(): String = compose.onRoot(useUnmergedTree = true).printToString()
}
