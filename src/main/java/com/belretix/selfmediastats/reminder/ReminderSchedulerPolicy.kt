/*
 * Turns settings, permission and session state into which reminder jobs to schedule or cancel.
 * Without permission both jobs are cancelled. Otherwise each job gets exactly one of schedule or
 * cancel, and check-in also needs a session.
 */
package com.belretix.selfmediastats.reminder

object ReminderSchedulerPolicy {
    fun plan(
        settings: ReminderSettings,
        permissionGranted: Boolean,
        hasSession: Boolean,
    ): ReminderWorkPlan {
        if (!permissionGranted) {
            return ReminderWorkPlan(cancelDeadline = true, cancelCheckIn = true)
        }
        return ReminderWorkPlan(
            scheduleDeadline = settings.deadlineEnabled,
            cancelDeadline = !settings.deadlineEnabled,
            scheduleCheckIn = settings.checkInEnabled && hasSession,
            cancelCheckIn = !settings.checkInEnabled || !hasSession,
        )
    }
}
