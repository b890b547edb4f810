/*
 * Decides whether a sync failure should raise a notification: never on the first run attempt, and
 * otherwise at most once per thirty-minute window.
 */
package com.belretix.selfmediastats.reminder

import java.time.Duration
import java.time.Instant

object SyncFailureReminderPolicy {
    private val DEDUPLICATION_WINDOW: Duration = Duration.ofMinutes(30)

    fun shouldNotify(
        runAttemptCount: Int,
        lastNotificationAt: Instant?,
        now: Instant
    ): Boolean {
        if (runAttemptCount < 2) return false
        if (lastNotificationAt == null) return true
        // A last notice exactly 30 minutes old counts as expired, so it notifies again.
        return !lastNotificationAt.plus(DEDUPLICATION_WINDOW).isAfter(now)
    }
}
