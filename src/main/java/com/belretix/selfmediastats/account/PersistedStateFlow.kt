/*
 * Turns each Preferences snapshot from the upstream flow into a PersistedSessionState through the
 * store's readPersistedState, emitting one state per snapshot, and only while being collected.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PersistedStateFlow(
    private val upstream: Flow<Preferences>,
    private val store: SessionStore,
) : Flow<PersistedSessionState> {
    override suspend fun collect(collector: FlowCollector<PersistedSessionState>) {
        upstream.collect { preferences ->
            collector.emit(store.readPersistedState(preferences))
        }
    }
}
