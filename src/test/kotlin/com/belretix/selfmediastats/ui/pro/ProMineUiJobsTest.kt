/*
 * These tests drive the Mine tab end to end through ProApp against the stub server. Each test
 * writes stub state with onStub before the tab opens, taps by test tag or visible text, and waits
 * on screen text. Checks afterwards read the server side back from the stub (the feedback list) or
 * the device side (the cache dir and started activities). ProApp passes the test method's name to
 * the setUp lambda, which runs before the activity starts, so a name prefix decides the seeded
 * data.
 */
package com.belretix.selfmediastats.ui.pro

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasTestTag
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.belretix.selfmediastats.data.AppRepositories
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.ui.SelfMediaStatsViewModel
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubAnnouncement
import stubserver.StubRelease

// Messages, badges, feedback and the update check from the Mine tab against the stub server.
@RunWith(RobolectricTestRunner::class)
class ProMineUiJobsTest {
    /**
     * Only a test whose name starts with "aBadge" gets a ledger saved for the signed-in user.
     * Every other test starts with the account's stub state alone.
     */
    private val app = ProApp("15905909121") { test ->
        if (test.startsWith("aBadge")) AppRepositories().ledgerRepository.saveLedger(Ledger(ownerUserId = userId, name = "测试账本"))
    }

    @get:Rule
    val rules = app.rules

    @Test
    fun messagesAreListedAndMarkedRead() {
        // The announcement is added before the Mine tab opens, so the message list loads it on its
        // first fetch. Its id "ui-m1" is the suffix of the tag platform_message_ui-m1 tapped
        // below.
        onStub { announcements += StubAnnouncement("ui-m1", "界面公告", "摘要", "正文", "system", now().minusSeconds(60)) }
        app.openMineTab()
        app.tapTag("personal_center_quick_messages")
        app.waitFor("界面公告")
        // Before the tap the message shows 未读. Tapping its row must turn that into 已读, which is
        // what the next wait checks.
        app.waitFor("未读")
        app.tapTag("platform_message_ui-m1")
        app.waitFor("已读")
    }

    @Test
    fun badgesScreenShowsTheEarnedCount() {
        app.openMineTab()
        app.tapTag("personal_center_quick_badges")
        // Only the earned count is pinned. The substring match leaves the total after the slash
        // open.
        app.waitFor("已获得 0 /", substring = true)
    }

    @Test
    fun aBadgeIsEarnedWithTheFirstDeal() {
        // The app greets a first deal with its badge once it has loaded the account's badges.
        app.until { ViewModelProvider(app.compose.activity)[SelfMediaStatsViewModel::class.java].uiState.value.badgeEarnedDateScopeKey?.startsWith(app.user.userId) == true }
        app.tapTag("home_add_deal")
        app.typeAfterLabel("合作品牌", "星巴克")
        app.typeAfterLabel("产品／合作主题", "秋季新品")
        app.typeAfterLabel("合作金额", "2000")
        app.tap("确认添加商单", substring = true)
        // The acquisition dialog is found by tag and dismissed with 知道了 before the test moves on
        // to the Mine tab.
        app.reveal(hasTestTag("creative_badge_acquisition_dialog"))
        app.tap("知道了")
        app.openMineTab()
        app.tapTag("personal_center_quick_badges")
        // The count goes from 0, as in the previous test, to 1 after the first deal.
        app.waitFor("已获得 1 /", substring = true)
    }

    @Test
    fun emptyFeedbackIsRefusedAndFeedbackIsSent() {
        app.openMineTab()
        app.tapTag("personal_center_row_feedback")
        app.reveal(hasText("提交反馈") and hasClickAction())
        // With nothing typed, the submit button is on screen but disabled.
        app.compose.onNode(hasText("提交反馈") and hasClickAction()).assertIsNotEnabled()
        // Index 0 is the first text field on screen, the feedback body.
        app.type(0, "导出时希望能选择月份")
        // Without a type the server refuses it, and the app says so.
        app.tap("提交反馈")
        app.waitFor("提交失败，请重试")
        // Picking the 问题反馈 type and retrying lets the server accept the same text.
        app.tap("问题反馈")
        app.tap("提交反馈")
        // The refused attempt left nothing on the stub, so exactly one entry means only the retry
        // reached it.
        app.until { onStub { feedback.size } == 1 }
        assertEquals("导出时希望能选择月份", onStub { feedback.single().content })
    }

    @Test
    fun anUpdateIsFound() {
        // A release with version code 9999 and three bytes as its package. The code names the
        // cached file update-9999.apk checked at the end.
        onStub { release = StubRelease(9999, "9.9.9", "修复若干问题", byteArrayOf(1, 2, 3)) }
        app.openMineTab()
        app.tapTag("personal_center_row_update")
        app.tap("再次检查")
        app.waitFor("发现新版本")
        app.waitFor("版本 9.9.9")
        // 立即更新 downloads the published bytes, then the screen goes back to idle and the installer opens.
        app.tap("立即更新")
        app.waitFor("检查新版本")
        val context = ApplicationProvider.getApplicationContext<Application>()
        // nextStartedActivity takes the next activity the app started. Its action and MIME type
        // identify the package-installer view intent.
        val installer = shadowOf(context).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "application/vnd.android.package-archive"), listOf(installer.action, installer.type))
        assertArrayEquals(byteArrayOf(1, 2, 3), File(context.cacheDir, "updates/update-9999.apk").readBytes())
    }
}
