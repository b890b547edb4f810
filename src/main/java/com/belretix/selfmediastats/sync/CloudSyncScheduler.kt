package com.belretix.selfmediastats.sync

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Queues CloudSyncWorker with WorkManager after local edits; the worker retries and reports
 * failures on its own.
 */
class CloudSyncScheduler {

    fun syncNow(context: Context) {
        val request = OneTimeWorkRequest.Builder(CloudSyncWorker::class.java).build()
        // REPLACE keeps a single queued sync, and the new run pushes every edit still pending.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }

    companion object {
        internal const val WORK_NAME = "cloud_sync"
    }
}
