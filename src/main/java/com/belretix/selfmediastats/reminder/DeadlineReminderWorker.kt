/*
 * A background job that posts one grouped deadline reminder and queues its next run. It returns
 * success without rescheduling when deadline reminders are off or permission is missing. Otherwise
 * it loads active ledger ids and all deals, and asks DeadlineReminderPolicy for deals due on the
 * trigger day. It schedules the next run in a finally block.
 */
package com.belretix.selfmediastats.reminder

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.LocalAppPreferences
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first

class DeadlineReminderWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val preferences = LocalAppPreferences(applicationContext)
        val settings = preferences.reminderSettings.first()
        if (!settings.deadlineEnabled) return Result.success()
        if (!ReminderNotificationPublisher.hasPermission(applicationContext)) return Result.success()

        try {
            val zoneId = ZoneId.systemDefault()
            val database = AppDatabase.getInstance(applicationContext)
            // first() takes the current emission of the active ledger list, not a continuing
            // stream.
            val activeLedgerIds = database.ledgerDao().observeActive().first().map { it.id }.toSet()
            val deals = database.dealDao().internalGetAllDealsSnapshot()
            // With a lead of 2 days on a Monday, deals due on Wednesday are selected.
            val triggerDate = LocalDate.now(zoneId).plusDays(settings.deadlineLeadDays.toLong())
            val matches = DeadlineReminderPolicy.select(
                deals = deals,
                activeLedgerIds = activeLedgerIds,
                triggerDate = triggerDate,
                zoneId = zoneId,
            )
            // The notification gets the match count and the earliest-due deal, and nothing is
            // posted when no deal matches.
            matches.firstOrNull()?.let { first ->
                ReminderNotificationPublisher(applicationContext).publishDeadline(matches.size, first)
            }
        } finally {
            // The next run is scheduled even when this one fails.
            ReminderScheduler().scheduleDeadline(applicationContext, settings)
        }
        // An exception in the try block propagates after rescheduling, so this line is reached
        // only when the run completes normally.
        return Result.success()
    }
}
