/*
 * Builds a complete ReminderSettings from each Preferences snapshot, filling every absent key with
 * a default, and emits the normalized result downstream. The deadline flag comes from
 * ReminderPreferencePolicy, which receives both the newer deadline key and the legacy reminder
 * key; every other field reads a single key.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import com.belretix.selfmediastats.reminder.ReminderPreferencePolicy
import com.belretix.selfmediastats.reminder.ReminderSettings
import kotlinx.coroutines.flow.FlowCollector
import java.time.Instant

internal class ReminderSettingsCollector(
    private val downstream: FlowCollector<ReminderSettings>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences = value
        // Defaults for absent keys: deadline reminder one day ahead at 9:30, check-in on at 20:00,
        // sync-failure reminders on. The last sync-failure time is stored as epoch milliseconds
        // and stays null if never recorded. normalized() runs on the assembled object, so stored
        // values pass through it too.
        downstream.emit(
            ReminderSettings(
                deadlineEnabled = ReminderPreferencePolicy.deadlineEnabled(
                    storedDeadlineEnabled = preferences[LocalAppPreferences.DEADLINE_REMINDER_ENABLED],
                    legacyReminderEnabled = preferences[LocalAppPreferences.REMINDER_ENABLED],
                ),
                deadlineLeadDays = preferences[LocalAppPreferences.DEADLINE_REMINDER_LEAD_DAYS] ?: 1,
                deadlineHour = preferences[LocalAppPreferences.DEADLINE_REMINDER_HOUR] ?: 9,
                deadlineMinute = preferences[LocalAppPreferences.DEADLINE_REMINDER_MINUTE] ?: 30,
                checkInEnabled = preferences[LocalAppPreferences.CHECK_IN_REMINDER_ENABLED] ?: true,
                checkInHour = preferences[LocalAppPreferences.CHECK_IN_REMINDER_HOUR] ?: 20,
                checkInMinute = preferences[LocalAppPreferences.CHECK_IN_REMINDER_MINUTE] ?: 0,
                syncFailureEnabled = preferences[LocalAppPreferences.SYNC_FAILURE_REMINDER_ENABLED] ?: true,
                lastSyncFailureNotificationAt = preferences[LocalAppPreferences.LAST_SYNC_FAILURE_NOTIFICATION_AT]
                    ?.let(Instant::ofEpochMilli),
            ).normalized(),
        )
    }
}
