/*
 * Reads the check-in count from each Preferences snapshot and passes it to the wrapped Int
 * collector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CheckInCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If the key is absent, the collector receives 0 rather than null.
        collector.emit(value[LocalAppPreferences.POINTS_CHECK_IN_COUNT] ?: 0)
    }
}
