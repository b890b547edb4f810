/*
 * Maps each upstream preferences snapshot to the stored current ledger id, emitting null while
 * none is stored.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class CurrentLedgerIdFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { preferences ->
            collector.emit(preferences[LocalAppPreferences.CURRENT_LEDGER_ID])
        }
    }
}
