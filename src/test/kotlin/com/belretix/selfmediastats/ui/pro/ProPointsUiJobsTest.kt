/*
 * Points flows run through ProApp, with setUp switching on the test method's name. Names starting
 * "checkIn" have the API mark the first import as completed, which gives the 首次导入数据 task something
 * to claim. Names starting "redeem" get a 200-point earn entry written into the stub ledger, so
 * there is a balance to spend. Both redeem tests end in redeemed(), which polls the stub rather
 * than the screen.
 */
package com.belretix.selfmediastats.ui.pro

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import com.belretix.selfmediastats.sync.onStub
import java.util.UUID
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubPointsEntry

// Check-in, tasks, the ledger and redemptions from the app's start against the stub server.
// Points come only from check-ins and tasks the server counts, or from test code on the stub.
@RunWith(RobolectricTestRunner::class)
class ProPointsUiJobsTest {
    private val app = ProApp("15905909111") { test ->
        if (test.startsWith("checkIn")) api.markFirstImportCompleted(userId)
        if (test.startsWith("redeem")) onStub {
            // getValue throws if the signed-in user is missing from the stub's users map. The
            // entry is timed at the stub's now.
            users.getValue(userId).pointsLedger += StubPointsEntry(UUID.randomUUID().toString(), "earn", "test", 200, "测试积分", now(), "manual", 200)
        }
    }

    @get:Rule
    val rules = app.rules

    /**
     * Exactly one redemption record for this user means the server accepted the spend. The size
     * check also fails if a tap redeemed twice.
     */
    private fun redeemed() = app.until { onStub { users.getValue(app.user.userId).pointsRedemptions.size } == 1 }

    @Test
    fun checkInShowsItsSheetThenATaskIsClaimedAndTheLedgerLists() {
        app.openMineTab()
        app.tapTag("personal_center_check_in")
        app.reveal(hasTestTag("check_in_success_sheet"))
        app.waitFor("打卡成功")
        app.tap("继续记录")
        app.tapTag("personal_center_quick_points")
        app.waitFor("首次导入数据")
        // 领取 claims the task whose completion setUp recorded on the server.
        app.tap("领取")
        app.waitFor("已领取")
        app.tap("记录")
        app.waitFor("积分明细")
        app.waitFor("签到", substring = true)
        // The empty-state text must be absent, since the check-in and the claimed task both wrote
        // ledger entries.
        assertTrue(app.compose.onAllNodesWithText("还没有积分变动").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun redeemAPointsProductInTheStore() {
        app.openMineTab()
        app.tapTag("personal_center_quick_points")
        // The product card is clicked by its text plus a click action, then the confirm button
        // spends the points.
        app.click(hasText("Pro 会员 30 天", substring = true) and hasClickAction())
        app.tap("确认兑换", substring = true)
        redeemed()
    }

    @Test
    fun redeemProWithPointsInTheMembershipCenter() {
        app.openMineTab()
        app.tapTag("personal_center_benefit")
        // The membership center's button redeems Pro with the seeded points directly, with no
        // store step.
        app.tap("积分兑换")
        redeemed()
    }
}
