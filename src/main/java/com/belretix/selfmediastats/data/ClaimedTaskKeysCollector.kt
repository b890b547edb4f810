/*
 * Parses the stored comma-separated claimed task keys from each Preferences snapshot and forwards
 * them as a Set.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ClaimedTaskKeysCollector(
    private val collector: FlowCollector<Set<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[LocalAppPreferences.LOCAL_POINTS_CLAIMED_TASK_KEYS]
            ?: ""
        // Trimming and dropping blanks turns " a, ,b,a " into {a, b}. A missing or empty value
        // gives an empty set.
        val set = raw.split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
        collector.emit(set)
    }
}
