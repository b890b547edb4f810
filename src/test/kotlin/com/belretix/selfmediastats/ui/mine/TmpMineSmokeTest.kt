package com.belretix.selfmediastats.ui.mine

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.MainActivity
import com.belretix.selfmediastats.data.resetAppDatabase
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class TmpMineSmokeTest {
    private val host = object : ExternalResource() {
        override fun before() {
            for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
                WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            WorkManager.initialize(ApplicationProvider.getApplicationContext<Context>(), Configuration.Builder().build())
            StubServer.ensureStarted()
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @After
    fun closeDatabase() = resetAppDatabase()

    private fun settle() { repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }; compose.waitForIdle() }

    @Test
    fun smoke() {
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); compose.onAllNodesWithTag("bottom_nav_Home").fetchSemanticsNodes().isNotEmpty() }
        settle()
        println("HOME:\n" + compose.onRoot(useUnmergedTree = true).printToString())
        compose.onNodeWithTag("bottom_nav_Mine").performClick()
        settle()
        println("MINE:\n" + compose.onRoot(useUnmergedTree = true).printToString())
    }
}
