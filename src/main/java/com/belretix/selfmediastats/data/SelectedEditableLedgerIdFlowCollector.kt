package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SelectedEditableLedgerIdFlowCollector(
    private val unsafeFlow: FlowCollector<String?>,
    private val key: Preferences.Key<String>,
) : FlowCollector<Preferences> {

    /**
     * Emits null when no ledger id is stored under the key.
     */
    override suspend fun emit(value: Preferences) {
        val id = value[key]
        unsafeFlow.emit(id)
    }
}
