/*
 * Merges one scope's badge earned dates into the stored string. It passes the current value (or an
 * empty string when none is stored), the scope key and the date map to
 * mergeScopedBadgeEarnedDateEntries.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

import java.time.LocalDate

/**
 * Merges earned calendar days for one badge scope into preferences.
 */
internal class RecordBadgeEarnedDatesEdit(
    private val scopeKey: String,
    private val earnedDates: Map<String, LocalDate>,
) {
    operator fun invoke(preferences: MutablePreferences) {
        // The merged result replaces the whole stored value in a single assignment.
        preferences[LocalAppPreferences.CREATIVE_BADGE_EARNED_DATES] =
            mergeScopedBadgeEarnedDateEntries(
                preferences[LocalAppPreferences.CREATIVE_BADGE_EARNED_DATES].orEmpty(),
                scopeKey,
                earnedDates,
            )
    }
}
