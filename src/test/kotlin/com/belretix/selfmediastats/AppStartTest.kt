/*
 * Starts MainActivity under Robolectric and checks three things: a fresh install first shows the
 * ledger creation screen, back leads to Home selected, and each bottom tab becomes selected when
 * clicked. The rule chain puts the host resource outside the compose rule. That way the
 * WorkManager setup and the stub server start happen before the activity launches. After each test
 * the app database is reset.
 */
package com.belretix.selfmediastats

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.ui.AppTab
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** What a device does before the activity starts: WorkManager is initialised, the server runs. */
    private val host = object : ExternalResource() {
        override fun before() {
            // WorkManager.initialize throws when an instance already exists, so both static
            // instances are cleared first to let every test initialise it again.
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

    @Test
    fun appStartsInLocalModeAndEachBottomTabOpens() {
        // A fresh install has no ledger: the creation screen opens first, and back leaves it.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("ledger_creation_screen").fetchSemanticsNodes().isNotEmpty() }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Home must be shown and selected before the tabs are walked.
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("bottom_nav_Home").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("bottom_nav_Home").assertIsSelected()
        // Home comes last, so the loop also checks switching back to the starting tab.
        for (tab in listOf(AppTab.Orders, AppTab.Statistics, AppTab.Mine, AppTab.Home)) {
            // Tags come from enum names, e.g. AppTab.Orders gives bottom_nav_Orders.
            compose.onNodeWithTag("bottom_nav_${tab.name}").performClick()
            compose.onNodeWithTag("bottom_nav_${tab.name}").assertIsSelected()
        }
    }
}
