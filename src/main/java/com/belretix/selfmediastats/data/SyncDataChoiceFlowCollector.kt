package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SyncDataChoiceFlowCollector(
    private val unsafeFlow: FlowCollector<String?>,
    private val key: Preferences.Key<String>,
) : FlowCollector<Preferences> {

    /**
     * Emits null when the key is absent from this preferences snapshot.
     */
    override suspend fun emit(value: Preferences) {
        val id = value[key]
        unsafeFlow.emit(id)
    }
}
