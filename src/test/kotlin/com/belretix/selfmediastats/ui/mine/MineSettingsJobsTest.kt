/*
 * Covers settings under the Mine tab: reminders whose notification permission is answered by hand,
 * the help and about pages, and privacy mode masking the home income. beforeStart stores both
 * reminders as off before the activity starts. Reminder state is checked through the preferences
 * flow, not the UI.
 */
package com.belretix.selfmediastats.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.work.WorkManager
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.reminder.ReminderScheduler
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Reminders, privacy mode, help and about, from the app's Mine tab.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MineSettingsJobsTest : MineAppTest() {
    /** The user left both reminders off; notifications are not allowed yet. */
    override fun beforeStart() = whilePumpingMainLooper {
        app.preferences.setDeadlineReminderEnabled(false)
        app.preferences.setCheckInReminderEnabled(false)
    }

    /**
     * Takes the current value of the reminder settings flow.
     */
    private fun reminders() = runBlocking { app.preferences.reminderSettings.first() }

    /** Switches [tag] on and answers the notification permission request it makes with [result]. */
    private fun switchOnAnsweringPermission(tag: String, result: Int) {
        // The previous request is kept so the wait below needs a new request object, compared by
        // identity, and not the one left by an earlier switch.
        val earlier = shadowOf(compose.activity).lastRequestedPermission
        tapTag(tag)
        until { shadowOf(compose.activity).lastRequestedPermission.let { it != null && it !== earlier } }
        val request = shadowOf(compose.activity).lastRequestedPermission
        // The switch must ask for the notification permission alone.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // On a grant, the app's permission is granted first so that permission checks agree with
        // the result delivered below.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The system's permission dialog answers through the activity's result path.
        val answer = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        // This delivers the answer under the permission-request key on the UI thread, the way the
        // activity receives it from the system dialog.
        compose.runOnUiThread {
            shadowOf(compose.activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer)
        }
    }

    @Test
    fun deadlineAndCheckInRemindersAreSet() {
        openMine()
        tap("设置")
        tap("交稿提醒")
        // Switching on asks for the permission: denied, the reminder stays off.
        switchOnAnsweringPermission("deadline_reminder_switch", PackageManager.PERMISSION_DENIED)
        // Lets a frame and the looper run, so a wrongly saved value would show before the
        // assertion.
        until { true }
        assertFalse(reminders().deadlineEnabled)
        switchOnAnsweringPermission("deadline_reminder_switch", PackageManager.PERMISSION_GRANTED)
        until { reminders().deadlineEnabled }
        // Switching on must also enqueue the deadline's unique work in the WorkManager the host
        // rule set up.
        until { WorkManager.getInstance(app).getWorkInfosForUniqueWork(ReminderScheduler.DEADLINE_WORK_NAME).get().isNotEmpty() }
        tap("提前 3 天")
        tap(hasContentDescription("增加时"))
        // All three values are awaited together, since each is saved on its own.
        until { reminders().let { it.deadlineEnabled && it.deadlineLeadDays == 3 && it.deadlineTime == LocalTime.of(10, 30) } }
        back()
        tap("每日打卡提醒")
        tapTag("check_in_reminder_switch")
        until { reminders().checkInEnabled }
        tap(hasContentDescription("减少时"))
        // The check-in time is awaited after one tap on the hour decrease.
        until { reminders().checkInTime == LocalTime.of(19, 0) }
        tapTag("check_in_reminder_switch")
        until { !reminders().checkInEnabled }
        // Turning check-in off must leave the deadline lead days as set.
        assertEquals(3, reminders().deadlineLeadDays)
    }

    @Test
    fun helpAnswersAndAboutShowsTheVersion() {
        // The version comes from the package manager, so the check follows whatever versionName
        // the build carries.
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
        // The unmasked income must show first, so the final wait cannot pass before the home
        // screen is composed.
        until { shows(income) && !shows(income and hasText("****")) }
        openMine()
        tap("设置")
        tapTag("privacy_mode_switch")
        until { runBlocking { app.preferences.privacyModeEnabled.first() } }
        back()
        tapTag("bottom_nav_Home")
        // Back on Home, the income node must now read ****.
        until { shows(income and hasText("****")) }
    }
}
