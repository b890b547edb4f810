/*
 * Presents a Preferences flow as a String flow of last check-in dates by wrapping each collector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastCheckInDateFlow(
    private val flow: Flow<Preferences>
) : Flow<String> {
    /**
     * Each call starts a new collection of the source through a fresh adapter.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(LastCheckInDateCollector(collector))
    }
}
