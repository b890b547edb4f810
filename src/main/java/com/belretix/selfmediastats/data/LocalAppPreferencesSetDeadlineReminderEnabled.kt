/*
 * Saves the deadline reminder on/off flag as a boolean preference.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setDeadlineReminderEnabled(enabled: Boolean) {
    this[LocalAppPreferences.DEADLINE_REMINDER_ENABLED] = enabled
}
