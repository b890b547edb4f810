/*
 * Runs one background cloud sync through CloudSyncRepository and turns its final state into a
 * WorkManager result. With no stored session or no API available, the run ends as success without
 * syncing. After a failed sync, syncFailureAction chooses to retry, to notify and then fail, or to
 * fail without notice. The notify path stores its time in preferences so that later decisions can
 * see it.
 */
package com.belretix.selfmediastats.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.reminder.ReminderNotificationPublisher
import java.time.Instant
import kotlinx.coroutines.flow.first

class CloudSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val db = AppDatabase.getInstance(applicationContext)
        val sessionStore = SessionStore(applicationContext)
        if (sessionStore.readSession() == null) return Result.success()
        val api = HttpCloudSyncApi.from(applicationContext, sessionStore) ?: return Result.success()
        val repository = CloudSyncRepository(
            dealRepository = DealRepository(db, db.dealDao(), db.importIssueDao(), db.creatorAccountDao()),
            sessionStore = sessionStore,
            api = api,
            database = db,
        )
        repository.syncNow()
        // Only Failed goes on to the reminder logic; a Pending or Conflict state still returns
        // success, so WorkManager schedules no retry for it.
        if (repository.state.value.status != CloudSyncStatus.Failed) return Result.success()
        val preferences = LocalAppPreferences(applicationContext)
        val settings = preferences.reminderSettings.first()
        val now = Instant.now()
        return when (
            syncFailureAction(
                runAttemptCount = runAttemptCount,
                lastNotificationAt = settings.lastSyncFailureNotificationAt,
                now = now,
                reminderEnabled = settings.syncFailureEnabled,
                permissionGranted = ReminderNotificationPublisher.hasPermission(applicationContext),
            )
        ) {
            SyncFailureAction.Retry -> Result.retry()
            SyncFailureAction.NotifyAndFail -> {
                ReminderNotificationPublisher(applicationContext).publishSyncFailure()
                // Saved after publishing, and passed back as lastNotificationAt on later failures,
                // so SyncFailureReminderPolicy can limit repeat notices.
                preferences.setLastSyncFailureNotificationAt(now)
                Result.failure()
            }
            SyncFailureAction.FailSilently -> Result.failure()
        }
    }
}
