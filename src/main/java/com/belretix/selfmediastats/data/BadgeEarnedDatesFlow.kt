/*
 * Maps each upstream preferences snapshot to a map of earned dates for one scope. The map is
 * parsed from the stored CREATIVE_BADGE_EARNED_DATES entries, and legacy entries are included when
 * the flag is set.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BadgeEarnedDatesFlow(
    private val upstream: Flow<Preferences>,
    private val scopeKey: String,
    private val includeLegacyEntries: Boolean,
) : Flow<Map<String, LocalDate>> {
    override suspend fun collect(collector: FlowCollector<Map<String, LocalDate>>) {
        // A missing entry set is parsed as empty, so an empty map is emitted.
        upstream.collect { preferences ->
            collector.emit(
                parseScopedBadgeEarnedDateEntries(
                    preferences[LocalAppPreferences.CREATIVE_BADGE_EARNED_DATES]
                        ?: emptySet(),
                    scopeKey,
                    includeLegacyEntries,
                )
            )
        }
    }
}
