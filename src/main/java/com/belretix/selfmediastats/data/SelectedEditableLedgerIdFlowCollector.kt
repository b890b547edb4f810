/*
 * Lets a collector of strings receive whole preferences snapshots.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SelectedEditableLedgerIdFlowCollector(
    private val downstream: FlowCollector<String?>,
    private val key: Preferences.Key<String>,
) : FlowCollector<Preferences> {

    /**
     * Emits null when the key is absent, and equal values that repeat are all sent downstream.
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[key])
    }
}
