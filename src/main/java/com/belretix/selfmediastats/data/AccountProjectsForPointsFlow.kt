package com.belretix.selfmediastats.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the upstream deal lists on without the deleted deals.
 */
class AccountProjectsForPointsFlow(
    private val flow: Flow<List<Deal>>
) : Flow<List<Deal>> {
    /**
     * Each collect starts its own upstream collection, and every emitted list is filtered
     * separately.
     */
    override suspend fun collect(collector: FlowCollector<List<Deal>>) {
        flow.collect(AccountProjectsForPointsCollector(collector))
    }
}
