/*
 * Reads the last check-in date string from each Preferences snapshot and forwards it downstream.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastCheckInDateCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes "", so downstream never sees null.
        collector.emit(value[LocalAppPreferences.POINTS_LAST_CHECK_IN_DATE] ?: "")
    }
}
