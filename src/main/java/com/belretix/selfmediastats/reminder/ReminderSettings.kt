/*
 * normalized() pulls stored values back into range. A lead-day count outside LEAD_DAY_OPTIONS
 * becomes 1 (for example 5 becomes 1), and hours and minutes are clamped (hour 25 becomes 23).
 */
package com.belretix.selfmediastats.reminder

import java.time.Instant
import java.time.LocalTime

/** Settings for deadline, check-in and sync-failure reminders. */
data class ReminderSettings(
    val deadlineEnabled: Boolean = true,
    val deadlineLeadDays: Int = 1,
    val deadlineHour: Int = 9,
    val deadlineMinute: Int = 30,
    val checkInEnabled: Boolean = true,
    val checkInHour: Int = 20,
    val checkInMinute: Int = 0,
    val syncFailureEnabled: Boolean = true,
    val lastSyncFailureNotificationAt: Instant? = null,
) {
    /**
     * LocalTime.of throws for an out-of-range hour or minute, so read these times from a
     * normalized() copy, as ReminderScheduler does.
     */
    val deadlineTime: LocalTime get() = LocalTime.of(deadlineHour, deadlineMinute)
    val checkInTime: LocalTime get() = LocalTime.of(checkInHour, checkInMinute)

    fun normalized(): ReminderSettings = copy(
        deadlineLeadDays = deadlineLeadDays.takeIf { it in LEAD_DAY_OPTIONS } ?: 1,
        deadlineHour = deadlineHour.coerceIn(0, 23),
        deadlineMinute = deadlineMinute.coerceIn(0, 59),
        checkInHour = checkInHour.coerceIn(0, 23),
        checkInMinute = checkInMinute.coerceIn(0, 59),
    )

    companion object {
        val LEAD_DAY_OPTIONS = listOf(0, 1, 2, 3, 7)
        val DEFAULT = ReminderSettings()
    }
}
