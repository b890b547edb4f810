/*
 * Turns a preferences flow into a flow of one nullable string, the value stored under the given
 * key.
 */
package com.belretix.selfmediastats.data

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps [androidx.datastore.preferences.core.Preferences] to the selected editable ledger id.
 */
class SelectedEditableLedgerIdFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
    private val key: androidx.datastore.preferences.core.Preferences.Key<String>,
) : kotlinx.coroutines.flow.Flow<String?> {

    /**
     * Each collect starts a new upstream collection through a wrapping collector. Every
     * preferences emission, even an unchanged one, is passed on as a key lookup.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(
            SelectedEditableLedgerIdFlowCollector(collector, key)
        )
    }
}
