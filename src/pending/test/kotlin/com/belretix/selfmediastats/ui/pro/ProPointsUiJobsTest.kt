package com.belretix.selfmediastats.ui.pro

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import com.belretix.selfmediastats.data.resetAppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Check-in, tasks and the ledger from the app's start against the stub server.
// Points come only from check-ins and tasks the server counts.
@RunWith(RobolectricTestRunner::class)
class ProPointsUiJobsTest {
    private val app = ProApp("15905909111")

    @get:Rule
    val rules = app.rules

    @After
    fun closeDatabase() = resetAppDatabase()

    @Test
    fun checkInShowsItsSheetThenATaskIsClaimedAndTheLedgerLists() {
        val user = app.user!!
        runBlocking { user.api.markFirstImportCompleted(user.userId) }
        app.openMineTab()
        app.tapTag("personal_center_check_in")
        app.reveal(hasTestTag("check_in_success_sheet"))
        app.waitFor("打卡成功")
        app.tap("继续记录")
        app.tapTag("personal_center_quick_points")
        app.tap("领取")
        app.waitFor("已领取")
        app.tap("记录")
        app.waitFor("积分明细")
        app.waitFor("签到", substring = true)
        assertTrue(app.compose.onAllNodesWithText("还没有积分变动").fetchSemanticsNodes().isEmpty())
    }
}
