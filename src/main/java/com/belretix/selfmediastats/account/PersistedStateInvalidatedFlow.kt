/*
 * Passes on only the invalidated flag of each stored session state, one value per upstream
 * emission, with no deduplication.
 */
package com.belretix.selfmediastats.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PersistedStateInvalidatedFlow(
    private val upstream: Flow<PersistedSessionState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { persisted -> collector.emit(persisted.invalidated) }
    }
}
