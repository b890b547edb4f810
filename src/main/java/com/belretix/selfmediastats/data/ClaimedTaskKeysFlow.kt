/*
 * Lets collectors receive the parsed set of claimed task keys instead of raw Preferences
 * snapshots.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** claimedTaskKeys（CSV -> Set） */
class ClaimedTaskKeysFlow(
    private val flow: Flow<Preferences>
) : Flow<Set<String>> {
    /**
     * Each collection runs the source flow again through a new ClaimedTaskKeysCollector.
     */
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        flow.collect(ClaimedTaskKeysCollector(collector))
    }
}
