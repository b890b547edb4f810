/*
 * Re-labels an upstream of badge earned-date maps with one storage scope by collecting it through
 * ScopedBadgeEarnedDatesCollector.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.time.LocalDate

private class ScopedBadgeEarnedDatesFlow(
    private val upstream: Flow<Map<String, LocalDate>>,
    private val scope: CreativeBadgeStorageScope,
) : Flow<ScopedBadgeEarnedDates> {
    /**
     * Each collect call starts its own upstream collection with a fresh wrapping collector.
     */
    override suspend fun collect(collector: FlowCollector<ScopedBadgeEarnedDates>) {
        upstream.collect(ScopedBadgeEarnedDatesCollector(collector, scope))
    }
}
