/*
 * Stores the lead-day count unchanged; no range check or clamping happens here.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setDeadlineReminderLeadDays(normalizedDays: Int) {
    this[LocalAppPreferences.DEADLINE_REMINDER_LEAD_DAYS] = normalizedDays
}
