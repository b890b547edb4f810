package com.belretix.selfmediastats.ui.pro

import com.belretix.selfmediastats.data.resetAppDatabase
import com.belretix.selfmediastats.sync.onStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubAnnouncement
import stubserver.StubRelease

// Messages, badges, feedback and the update check from the Mine tab against the stub server.
@RunWith(RobolectricTestRunner::class)
class ProMineUiJobsTest {
    private val app = ProApp("15905909121")

    @get:Rule
    val rules = app.rules

    @After
    fun closeDatabase() = resetAppDatabase()

    @Test
    fun messagesAreListedAndMarkedRead() {
        onStub { announcements += StubAnnouncement("ui-m1", "界面公告", "摘要", "正文", "system", now().minusSeconds(60)) }
        app.openMineTab()
        app.tapTag("personal_center_quick_messages")
        app.waitFor("界面公告")
        app.waitFor("未读")
        app.tapTag("platform_message_ui-m1")
        app.waitFor("已读")
    }

    @Test
    fun badgesScreenShowsTheEarnedCount() {
        app.openMineTab()
        app.tapTag("personal_center_quick_badges")
        app.waitFor("已获得 0 /", substring = true)
    }

    @Test
    fun emptyFeedbackIsRefusedAndFeedbackIsSent() {
        app.openMineTab()
        app.tapTag("personal_center_row_feedback")
        app.tap("提交反馈")
        assertTrue(onStub { feedback.isEmpty() })
        app.type(0, "导出时希望能选择月份")
        app.tap("提交反馈")
        app.compose.waitUntil(10_000) { app.waitFor("我的", substring = true); onStub { feedback.size } == 1 }
        assertEquals("导出时希望能选择月份", onStub { feedback.single().content })
    }

    @Test
    fun anUpdateIsFound() {
        onStub { release = StubRelease(9999, "9.9.9", "修复若干问题", byteArrayOf(1, 2, 3)) }
        app.openMineTab()
        app.tapTag("personal_center_row_update")
        app.tap("检查")
        app.waitFor("发现新版本")
        app.waitFor("版本 9.9.9")
    }
}
