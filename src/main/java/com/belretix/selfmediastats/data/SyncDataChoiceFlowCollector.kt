/*
 * For each preferences snapshot, sends the string stored under the key to the downstream
 * collector, or null when the key is absent.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SyncDataChoiceFlowCollector(
    private val downstream: FlowCollector<String?>,
    private val key: Preferences.Key<String>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value[key])
    }
}
