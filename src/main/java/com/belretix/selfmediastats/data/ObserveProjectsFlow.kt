package com.belretix.selfmediastats.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the upstream deal lists on without the trashed deals.
 */
class ObserveProjectsFlow(
    private val flow: Flow<List<Deal>>
) : Flow<List<Deal>> {
    /**
     * This filters on trashedAt, whereas AccountProjectsForPointsFlow filters on deletedAt.
     */
    override suspend fun collect(collector: FlowCollector<List<Deal>>) {
        flow.collect(ObserveProjectsCollector(collector))
    }
}
