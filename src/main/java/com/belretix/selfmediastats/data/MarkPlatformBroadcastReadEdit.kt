/*
 * Adds one broadcast id to the comma-separated list of read ids in preferences, and keeps that
 * list free of duplicates and in sorted order.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Marks a platform broadcast id as read in preferences.
 */
internal class MarkPlatformBroadcastReadEdit(
    private val normalizedId: String,
) {
    operator fun invoke(preferences: MutablePreferences) {
        val existing = preferences[LocalAppPreferences.PLATFORM_BROADCAST_READ_IDS].orEmpty()
        // Blank pieces are dropped, so a missing or empty value gives an empty set, and an id that
        // is already there is not added twice.
        val set = existing.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toMutableSet()
        set.add(normalizedId)
        preferences[LocalAppPreferences.PLATFORM_BROADCAST_READ_IDS] = set.sorted().joinToString(",")
    }
}
