/*
 * Reads the local points balance from each Preferences snapshot and forwards it to the Int
 * collector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LocalPointsBalanceCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset balance is reported as 0.
        collector.emit(value[LocalAppPreferences.LOCAL_POINTS_BALANCE] ?: 0)
    }
}
