/*
 * Turns a preferences flow into a flow of the sync data choice string read under the given key.
 */
package com.belretix.selfmediastats.data

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps [androidx.datastore.preferences.core.Preferences] to the stored sync data choice.
 */
class SyncDataChoiceFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
    private val key: androidx.datastore.preferences.core.Preferences.Key<String>,
) : kotlinx.coroutines.flow.Flow<String?> {

    /**
     * Each collect call starts its own upstream collection through SyncDataChoiceFlowCollector. A
     * missing key reaches the caller as null.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            SyncDataChoiceFlowCollector(collector, key)
        )
    }
}
