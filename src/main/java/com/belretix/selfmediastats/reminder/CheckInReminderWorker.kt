/*
 * A background job that posts a check-in reminder and then queues its own next run. It reads the
 * reminder settings and stored session, then returns success without rescheduling when reminders
 * are off, no session exists, or notification permission is missing. It then passes a cloud
 * check-in status and the locally stored date to CheckInReminderPolicy.
 */
package com.belretix.selfmediastats.reminder

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.time.LocalDate
import kotlinx.coroutines.flow.first

class CheckInReminderWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val preferences = LocalAppPreferences(applicationContext)
        val settings = preferences.reminderSettings.first()
        val sessionStore = SessionStore(applicationContext)
        val hasSession = sessionStore.readSession() != null
        if (!settings.checkInEnabled || !hasSession) return Result.success()
        if (!ReminderNotificationPublisher.hasPermission(applicationContext)) return Result.success()

        // A failed cloud lookup counts as unknown and falls back to the local record.
        val cloudCheckedInToday = runCatching {
            HttpCloudSyncApi.from(applicationContext, sessionStore)
                ?.pointsSummary()
                ?.checkIn
                ?.checkedInToday
        }.getOrNull()
        // LocalDate.toString gives ISO year-month-day text in the system zone, so the stored value
        // matches only if saved in that same form.
        val localCheckedInToday = preferences.pointsLastCheckInDate.first() == LocalDate.now().toString()
        if (CheckInReminderPolicy.shouldNotify(hasSession, cloudCheckedInToday, localCheckedInToday)) {
            ReminderNotificationPublisher(applicationContext).publishCheckIn()
        }

        // This point is reached only after the early checks pass.
        ReminderScheduler().scheduleCheckIn(applicationContext, settings)
        return Result.success()
    }
}
