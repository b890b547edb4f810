/*
 * Parses the stored comma-separated read broadcast ids from each Preferences snapshot into a Set
 * and forwards it.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PlatformBroadcastReadIdsCollector(
    private val collector: FlowCollector<Set<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[LocalAppPreferences.PLATFORM_BROADCAST_READ_IDS]
            ?: ""
        // Trimming and dropping blanks turns "7, ,9,7" into {7, 9}. A missing or empty value gives
        // an empty set.
        val set = raw.split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
        collector.emit(set)
    }
}
