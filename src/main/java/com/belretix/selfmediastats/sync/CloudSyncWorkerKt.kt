/*
 * Maps a failed run to an action: WorkManager's attempt counts 0 and 1 retry. Later attempts
 * notify only if reminders are enabled, permission is granted and the policy agrees.
 */
@file:JvmName("CloudSyncWorkerKt")

package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.reminder.SyncFailureReminderPolicy
import java.time.Instant

fun syncFailureAction(
    runAttemptCount: Int,
    lastNotificationAt: Instant?,
    now: Instant,
    reminderEnabled: Boolean,
    permissionGranted: Boolean,
): SyncFailureAction = when {
    runAttemptCount < 2 -> SyncFailureAction.Retry
    reminderEnabled && permissionGranted && SyncFailureReminderPolicy.shouldNotify(runAttemptCount, lastNotificationAt, now) ->
        SyncFailureAction.NotifyAndFail
    else -> SyncFailureAction.FailSilently
}
