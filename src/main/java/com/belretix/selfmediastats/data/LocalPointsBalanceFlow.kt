/*
 * Presents a Preferences flow as an Int flow of local points balances by wrapping each collector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocalPointsBalanceFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {
    /**
     * Each call starts a new collection of the source through a fresh adapter.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(LocalPointsBalanceCollector(collector))
    }
}
