/*
 * Schedule and cancel flags for deadline and check-in work, all false by default.
 */
package com.belretix.selfmediastats.reminder

data class ReminderWorkPlan(
    val scheduleDeadline: Boolean = false,
    val cancelDeadline: Boolean = false,
    val scheduleCheckIn: Boolean = false,
    val cancelCheckIn: Boolean = false
)
