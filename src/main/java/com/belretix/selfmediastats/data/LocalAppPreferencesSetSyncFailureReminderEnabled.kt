/*
 * Saves the sync failure reminder flag as a boolean, overwriting any stored value.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setSyncFailureReminderEnabled(enabled: Boolean) {
    this[LocalAppPreferences.SYNC_FAILURE_REMINDER_ENABLED] = enabled
}
