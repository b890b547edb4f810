/*
 * Draws the settings pages for the deadline reminder and the daily check-in reminder from one
 * ReminderSettings value. Every change is reported through callbacks, and the pages keep no
 * settings state of their own. Both pages share a switch row that asks for the notification
 * permission before a reminder is turned on. They also share a time section whose steppers hand
 * back a new LocalTime. The detail sections are composed only while their reminder is on, so
 * turning it off hides them without touching the stored values.
 */
package com.belretix.selfmediastats.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.reminder.ReminderNotificationPublisher
import com.belretix.selfmediastats.reminder.ReminderSettings
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Uses a 24-hour clock with zero-padded hour and minute: seven minutes past nine in the evening
 * reads 21:07.
 */
private val reminderTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Deadline reminder: on or off, how many days before the deadline, and the time of day.
 */
@Composable
fun DeadlineReminderSettingsScreen(
    reminderSettings: ReminderSettings,
    padding: PaddingValues,
    onBack: () -> Unit,
    onEnabledChanged: (Boolean) -> Unit,
    onAdvanceDaysChanged: (Int) -> Unit,
    onReminderHourChanged: (LocalTime) -> Unit,
) {
    UnifiedMineScaffold(title = "交稿提醒", padding = padding, onBack = onBack) {
        item { MineSubPageSubtitleItem("在交稿截止前按设定时间发送通知。")(this) }
        item {
            UnifiedMineSection(title = "提醒") {
                ReminderSwitchRow(
                    title = "交稿提醒",
                    checked = reminderSettings.deadlineEnabled,
                    testTag = "deadline_reminder_switch",
                    onCheckedChange = onEnabledChanged,
                )
            }
        }
        // Lead days and time show only while the reminder is on. Their values stay in
        // reminderSettings while it is off and show again when it is turned back on.
        if (reminderSettings.deadlineEnabled) {
            item {
                UnifiedMineSection(title = "提前天数") {
                    // The options scroll sideways, so the row fits however many LEAD_DAY_OPTIONS
                    // holds.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState())
                            .padding(SmjAppSpacing.space12),
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                    ) {
                        // One chip per option, in the order LEAD_DAY_OPTIONS lists them, and 0
                        // reads as the same day. A chip is selected only on an exact match, so a
                        // stored lead that is not among the options highlights no chip.
                        ReminderSettings.LEAD_DAY_OPTIONS.forEach { days ->
                            MatrixPlatformFilter(
                                label = if (days == 0) "当天" else "提前 $days 天",
                                selected = reminderSettings.deadlineLeadDays == days,
                                onClick = { onAdvanceDaysChanged(days) },
                            )
                        }
                    }
                }
            }
            item {
                ReminderTimeSection(
                    time = reminderSettings.deadlineTime,
                    onTimeChanged = onReminderHourChanged,
                )
            }
        }
    }
}

/**
 * Daily check-in reminder: on or off, and the time of day.
 */
@Composable
fun CheckInReminderSettingsScreen(
    reminderSettings: ReminderSettings,
    padding: PaddingValues,
    onBack: () -> Unit,
    onEnabledChanged: (Boolean) -> Unit,
    onHourOfDayChanged: (LocalTime) -> Unit,
) {
    UnifiedMineScaffold(title = "每日打卡提醒", padding = padding, onBack = onBack) {
        item { MineSubPageSubtitleItem("当天还没打卡时，在设定时间提醒你。")(this) }
        item {
            UnifiedMineSection(title = "提醒") {
                ReminderSwitchRow(
                    title = "每日打卡提醒",
                    checked = reminderSettings.checkInEnabled,
                    testTag = "check_in_reminder_switch",
                    onCheckedChange = onEnabledChanged,
                )
            }
        }
        // Check-in offers only a time of day; it has no lead-day choice.
        if (reminderSettings.checkInEnabled) {
            item {
                ReminderTimeSection(
                    time = reminderSettings.checkInTime,
                    onTimeChanged = onHourOfDayChanged,
                )
            }
        }
    }
}

/**
 * Between the tap and the permission result, the callback that turns the reminder on is held in
 * state. The result comes back through the launcher, not to the code that asked for it.
 */
@Composable
private fun ReminderSwitchRow(
    title: String,
    checked: Boolean,
    testTag: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Turning a reminder on asks for the notification permission first and goes on only once it is
    // granted; turning it off needs none.
    val context = LocalContext.current
    val pendingEnable = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The launcher is registered on every composition, as the activity result API requires. Its
    // result runs the held callback only when the permission is granted, then clears it either
    // way. So a denied request leaves the reminder off and nothing stale runs on a later result.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingEnable.value?.invoke()
        pendingEnable.value = null
    }
    // Built anew on each recomposition with the permission state read at that moment. The lambda
    // it gets checks the permission again when called, since the state may have changed after
    // composition.
    val permissionController = NotificationPermissionController(
        granted = ReminderNotificationPublisher.hasPermission(context),
    ) { onGranted ->
        if (ReminderNotificationPublisher.hasPermission(context)) {
            onGranted()
        } else {
            // The callback is stored before launching, so the result handler finds it.
            pendingEnable.value = onGranted
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    // The switch shows only the checked value passed in and does not flip by itself. After a tap
    // to turn it on, it stays off until the permission path calls onCheckedChange(true) and the
    // caller updates reminderSettings. Turning it off goes straight to the callback.
    UnifiedMineRow(
        icon = SmjAppIcons.notification,
        title = title,
        showDivider = false,
        trailing = {
            Switch(
                checked = checked,
                onCheckedChange = { enabled ->
                    if (enabled) permissionController.requestEnable { onCheckedChange(true) } else onCheckedChange(false)
                },
                modifier = Modifier.testTag(testTag),
            )
        },
    )
}

/**
 * Hour and minute steppers; the hour moves by one and the minute by five, both wrapping around the
 * day.
 */
@Composable
private fun ReminderTimeSection(
    time: LocalTime,
    onTimeChanged: (LocalTime) -> Unit,
) {
    // The subtitle shows the current time through reminderTimeFormatter.
    UnifiedMineSection(title = "提醒时间", subtitle = reminderTimeFormatter.format(time)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(SmjAppSpacing.space12),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            // LocalTime arithmetic wraps around midnight: 23:30 plus one hour is 00:30, and 00:30
            // minus one hour is 23:30. The shown value is zero-padded, so hour 7 reads 07.
            UnifiedDateTimeStepper(
                label = "时",
                value = "%02d".format(time.hour),
                onDecrement = { onTimeChanged(time.minusHours(1)) },
                onIncrement = { onTimeChanged(time.plusHours(1)) },
                modifier = Modifier.weight(1f),
            )
            // Minutes move by five from the current value without rounding and carry into the
            // hour. For example, 10:57 plus five is 11:02, and 23:58 plus five is 00:03.
            UnifiedDateTimeStepper(
                label = "分",
                value = "%02d".format(time.minute),
                onDecrement = { onTimeChanged(time.minusMinutes(5)) },
                onIncrement = { onTimeChanged(time.plusMinutes(5)) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
