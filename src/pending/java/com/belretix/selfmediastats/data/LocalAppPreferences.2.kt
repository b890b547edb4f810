package com.belretix.selfmediastats.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.time.LocalDate

internal val Context.dataStore by preferencesDataStore(name = "app_preferences")

// Legacy entries are stored as "badgeId|date".
internal fun parseBadgeEarnedDateEntries(entries: Set<String>): Map<String, LocalDate> {
    return entries.mapNotNull { entry ->
        val parts = entry.split('|', limit = 2)
        val badgeId = parts.getOrNull(0)?.trim().orEmpty()
        val earnedDate = parts.getOrNull(1)?.let { raw ->
            runCatching { LocalDate.parse(raw) }.getOrNull()
        }
        if (badgeId.isEmpty() || earnedDate == null) null else badgeId to earnedDate
    }.toMap()
}

// Scoped entries are stored as "scopeKey|badgeId|date"; scoped values override legacy ones.
internal fun parseScopedBadgeEarnedDateEntries(
    entries: Set<String>,
    scopeKey: String,
    includeLegacyEntries: Boolean,
): Map<String, LocalDate> {
    val result = linkedMapOf<String, LocalDate>()
    if (includeLegacyEntries) {
        entries.forEach { entry ->
            val parts = entry.split('|')
            if (parts.size == 2) {
                val badgeId = parts[0].trim()
                val earnedDate = runCatching { LocalDate.parse(parts[1]) }.getOrNull()
                if (badgeId.isNotEmpty() && earnedDate != null) {
                    result[badgeId] = earnedDate
                }
            }
        }
    }
    entries.forEach { entry ->
        val parts = entry.split('|')
        if (parts.size == 3 && parts[0] == scopeKey) {
            val badgeId = parts[1].trim()
            val earnedDate = runCatching { LocalDate.parse(parts[2]) }.getOrNull()
            if (badgeId.isNotEmpty() && earnedDate != null) {
                result[badgeId] = earnedDate
            }
        }
    }
    return result
}

internal fun mergeScopedBadgeEarnedDateEntries(
    storedEntries: Set<String>,
    scopeKey: String,
    earnedDates: Map<String, LocalDate>,
): Set<String> {
    val scopedEntries = parseScopedBadgeEarnedDateEntries(
        entries = storedEntries,
        scopeKey = scopeKey,
        includeLegacyEntries = false,
    ).toMutableMap()
    earnedDates.forEach { (badgeId, earnedDate) ->
        if (badgeId.isNotBlank()) {
            scopedEntries.putIfAbsent(badgeId, earnedDate)
        }
    }

    return storedEntries.filterNot { entry ->
        val parts = entry.split('|')
        parts.size == 3 && parts[0] == scopeKey
    }.toSet() + scopedEntries.map { (badgeId, earnedDate) ->
        "$scopeKey|$badgeId|$earnedDate"
    }
}
