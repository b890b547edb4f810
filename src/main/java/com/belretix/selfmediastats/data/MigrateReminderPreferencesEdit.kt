/*
 * Fills in the deadline reminder flag from the daily reminder flag, and does so only when no
 * deadline value has been stored yet.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

import com.belretix.selfmediastats.reminder.ReminderPreferencePolicy

/**
 * Backfills deadline reminder preference when missing.
 */
internal class MigrateReminderPreferencesEdit {
    operator fun invoke(preferences: MutablePreferences) {
        // A stored true or false is never overwritten, so running this edit again changes nothing.
        if (preferences[LocalAppPreferences.DEADLINE_REMINDER_ENABLED] == null) {
            val daily = preferences[LocalAppPreferences.REMINDER_ENABLED]
            preferences[LocalAppPreferences.DEADLINE_REMINDER_ENABLED] =
                ReminderPreferencePolicy.deadlineEnabled(null, daily)
        }
    }
}
