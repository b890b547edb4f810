/*
 * Exposes the display name as a Flow<String>: every collect call collects upstream anew through a
 * fresh AccountDisplayNameCollector, so repeated values are not filtered.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AccountDisplayNameFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(AccountDisplayNameCollector(collector))
    }
}
