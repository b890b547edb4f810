package com.belretix.selfmediastats.ui.mine

import android.Manifest
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import com.belretix.selfmediastats.data.LedgerTemplate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Reminders, privacy mode, help and about, from the app's Mine tab.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MineSettingsJobsTest : MineAppTest() {
    override fun beforeStart() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun reminders() = runBlocking { app.preferences.reminderSettings.first() }

    @Test
    fun deadlineAndCheckInRemindersAreSet() {
        openMine()
        tap("设置")
        tap("交稿提醒")
        until { shows(hasTestTag("deadline_reminder_switch")) }
        tap("提前 3 天")
        tap(hasContentDescription("增加时"))
        until { reminders().let { it.deadlineEnabled && it.deadlineLeadDays == 3 && it.deadlineTime == LocalTime.of(10, 30) } }
        back()
        tap("每日打卡提醒")
        tap(hasContentDescription("减少时"))
        until { reminders().checkInTime == LocalTime.of(19, 0) }
        tapTag("check_in_reminder_switch")
        until { !reminders().checkInEnabled }
        assertEquals(3, reminders().deadlineLeadDays)
    }

    @Test
    fun helpAnswersAndAboutShowsTheVersion() {
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        openMine()
        tap("使用帮助")
        tap("导出文件保存在哪里？")
        until { shows("导出时由 Android 文件选择器决定文件名和保存目录。") }
        back()
        tap("关于芝麻商单")
        until { shows("当前版本 $version") }
    }

    @Test
    fun privacyModeHidesTheHomeAmount() {
        seedLedger("测试账本", LedgerTemplate.SelfMedia)
        val income = hasTestTag("home_month_income")
        until { shows(income) && !shows(income and hasText("****")) }
        openMine()
        tap("设置")
        tapTag("privacy_mode_switch")
        until { runBlocking { app.preferences.privacyModeEnabled.first() } }
        back()
        tapTag("bottom_nav_Home")
        until { shows(income and hasText("****")) }
    }
}
