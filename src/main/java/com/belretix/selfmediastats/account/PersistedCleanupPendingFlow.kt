/*
 * Passes on only the cleanup-pending flag of each stored session state, one value per upstream
 * emission.
 */
package com.belretix.selfmediastats.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PersistedCleanupPendingFlow(
    private val upstream: Flow<PersistedSessionState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { persisted -> collector.emit(persisted.cleanupPending) }
    }
}
