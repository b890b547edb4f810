/*
 * Stores a reminder time as two integer preferences, hour 0–23 and minute 0–59; seconds are
 * dropped.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import java.time.LocalTime

internal fun MutablePreferences.setCheckInReminderTime(time: LocalTime) {
    this[LocalAppPreferences.CHECK_IN_REMINDER_HOUR] = time.hour
    this[LocalAppPreferences.CHECK_IN_REMINDER_MINUTE] = time.minute
}
