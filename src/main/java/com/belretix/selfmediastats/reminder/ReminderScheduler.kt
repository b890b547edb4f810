/*
 * Keeps WorkManager's one-time deadline and check-in jobs in step with the user's settings.
 * reconcile asks ReminderSchedulerPolicy for a plan built from normalized settings, notification
 * permission and session state. It then enqueues or cancels each job by its unique name. Each job
 * is delayed until the next occurrence of its configured time. Enqueuing replaces any pending job
 * of the same name, so calling reconcile again resets the timers.
 */
package com.belretix.selfmediastats.reminder

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.time.Duration
import java.time.LocalTime
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

class ReminderScheduler {

    @Deprecated("Use reconcile with the complete reminder settings")
    fun scheduleDaily(context: Context) {
        // This path uses the defaults with hasSession false, so the check-in job is always
        // cancelled here and only the deadline job can be scheduled.
        reconcile(context, ReminderSettings.DEFAULT, hasSession = false)
    }

    fun reconcile(context: Context, settings: ReminderSettings, hasSession: Boolean) {
        // Drop any work still queued under the legacy single-reminder name.
        WorkManager.getInstance(context).cancelUniqueWork(LEGACY_WORK_NAME)
        val plan = ReminderSchedulerPolicy.plan(
            settings = settings.normalized(),
            permissionGranted = ReminderNotificationPublisher.hasPermission(context),
            hasSession = hasSession,
        )
        // scheduleDeadline and scheduleCheckIn normalize the settings themselves, so passing the
        // raw settings here gives the same times.
        if (plan.scheduleDeadline) scheduleDeadline(context, settings) else if (plan.cancelDeadline) cancelDeadline(context)
        if (plan.scheduleCheckIn) scheduleCheckIn(context, settings) else if (plan.cancelCheckIn) cancelCheckIn(context)
    }

    /**
     * The request runs only once, so another call to reconcile or scheduleDeadline is needed to
     * set up a later reminder.
     */
    fun scheduleDeadline(context: Context, settings: ReminderSettings) {
        val normalized = settings.normalized()
        val request = OneTimeWorkRequest.Builder(DeadlineReminderWorker::class.java)
            .setInitialDelay(delayMillis(normalized.deadlineTime), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            DEADLINE_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    fun scheduleCheckIn(context: Context, settings: ReminderSettings) {
        val normalized = settings.normalized()
        val request = OneTimeWorkRequest.Builder(CheckInReminderWorker::class.java)
            .setInitialDelay(delayMillis(normalized.checkInTime), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(
            CHECK_IN_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    fun cancel(context: Context) {
        cancelDeadline(context)
        cancelCheckIn(context)
        WorkManager.getInstance(context).cancelUniqueWork(LEGACY_WORK_NAME)
    }

    private fun cancelDeadline(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(DEADLINE_WORK_NAME)
    }

    private fun cancelCheckIn(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(CHECK_IN_WORK_NAME)
    }

    /**
     * At 21:00 with a 20:00 target, the next occurrence is tomorrow at 20:00, which gives
     * 82,800,000 ms. The one-second floor covers a target less than a second away.
     */
    private fun delayMillis(time: LocalTime): Long {
        val now = ZonedDateTime.now()
        return Duration.between(
            now,
            ReminderTimePolicy.nextOccurrence(now, time),
        ).toMillis().coerceAtLeast(1_000L)
    }

    companion object {
        const val DEADLINE_WORK_NAME = "deadline_self_media_reminder"
        const val CHECK_IN_WORK_NAME = "check_in_self_media_reminder"
        private const val LEGACY_WORK_NAME = "daily_self_media_deal_reminder"
    }
}
