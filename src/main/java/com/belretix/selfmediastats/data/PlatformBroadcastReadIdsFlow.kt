/*
 * Lets collectors receive the parsed set of read broadcast ids instead of raw Preferences
 * snapshots.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** platformBroadcastReadIds（CSV -> Set） */
class PlatformBroadcastReadIdsFlow(
    private val flow: Flow<Preferences>
) : Flow<Set<String>> {
    /**
     * Each collection runs the source flow again through a new PlatformBroadcastReadIdsCollector.
     */
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        flow.collect(PlatformBroadcastReadIdsCollector(collector))
    }
}
