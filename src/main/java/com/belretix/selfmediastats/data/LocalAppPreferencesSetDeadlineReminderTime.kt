/*
 * Stores the deadline reminder time as hour and minute integers; seconds and nanoseconds are
 * discarded.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import java.time.LocalTime

internal fun MutablePreferences.setDeadlineReminderTime(time: LocalTime) {
    this[LocalAppPreferences.DEADLINE_REMINDER_HOUR] = time.hour
    this[LocalAppPreferences.DEADLINE_REMINDER_MINUTE] = time.minute
}
