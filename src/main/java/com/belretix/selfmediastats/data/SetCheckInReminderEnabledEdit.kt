/*
 * Writes the given check-in reminder flag to preferences, always overwriting any earlier value.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetCheckInReminderEnabledEdit(
    private val enabled: Boolean,
) {
    operator fun invoke(preferences: MutablePreferences) {
        preferences[LocalAppPreferences.CHECK_IN_REMINDER_ENABLED] = enabled
    }
}
