/*
 * One scenario runs through ProApp against the stub server. The setUp lambda ignores the test name
 * and saves a ledger holding one 抖音 creator account for the signed-in user. The test then seeds
 * two opportunities, searches, opens one, favorites it, sends a business card and finds it under
 * my applications. Each step that writes to the server is confirmed by polling the stub's user
 * record, not the screen.
 */
package com.belretix.selfmediastats.ui.pro

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.sync.onStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubOpportunity

// The opportunity square from the Mine tab against the stub server: browse, search, detail,
// favorite, the business card and my applications.
@RunWith(RobolectricTestRunner::class)
class ProOpportunityUiJobsTest {
    // The server asks a business card for at least one platform account: the device's ledger holds one.
    private val app = ProApp("15905909131") {
        val ledger = Ledger(ownerUserId = userId, name = "测试账本")
        AppRepositories().ledgerRepository.saveLedger(ledger)
        AppRepositories().projectRepository.saveCreatorAccount(ledger.id, CreatorAccount(platform = "抖音", accountName = "小芝麻", ledgerId = ledger.id))
    }

    @get:Rule
    val rules = app.rules

    @Test
    fun anOpportunityIsFoundOpenedFavoritedAndApplied() {
        onStub {
            // The two titles differ in topic, so a search for 美妆 must drop ui-o1 and keep ui-o2.
            // They are timed one and two minutes before the stub's now.
            opportunities += StubOpportunity("ui-o1", "界面相机测评", "需要数码博主", now().minusSeconds(60))
            opportunities += StubOpportunity("ui-o2", "界面美妆推广", "护肤", now().minusSeconds(120))
        }
        app.openMineTab()
        app.tapTag("personal_center_quick_opportunities")
        app.waitFor("界面相机测评", substring = true)
        app.type(0, "美妆")
        // Waiting for the camera opportunity to vanish proves the filter applied before the
        // remaining one is tapped.
        app.until { app.compose.onAllNodesWithText("界面相机测评", substring = true).fetchSemanticsNodes().isEmpty() }
        app.waitFor("界面美妆推广", substring = true)
        app.tap("界面美妆推广", substring = true)
        app.waitFor("商机详情")
        app.tap("收藏")
        app.waitFor("已收藏")
        // The `!!` fails the test at once if the stub no longer knows the phone. A favorite count
        // of 1 shows the tap reached the server.
        app.until { onStub { userByPhone("15905909131")!!.favoriteOpportunityIds.size } == 1 }
        app.tap("发送名片")
        // Fields 0 and 1 of the card form take the name and then the phone.
        app.type(0, "张三")
        app.type(1, "13800000000")
        app.tap("确认发送")
        app.until { onStub { userByPhone("15905909131")!!.submissions.size } == 1 }
        // The back arrow is matched by its 返回 content description plus a click action.
        app.click(hasContentDescription("返回") and hasClickAction())
        app.tapTag("opportunity_tab_applications")
        app.waitFor("界面美妆推广", substring = true)
    }
}
