/*
 * Presents a Preferences flow as an Int flow of check-in counts by wrapping each downstream
 * collector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CheckInCountFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    /**
     * Each call starts a new collection of the source flow, with a fresh adapter.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(CheckInCountCollector(collector))
    }
}
