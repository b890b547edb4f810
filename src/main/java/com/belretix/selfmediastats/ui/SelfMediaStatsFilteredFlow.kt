/*
 * Filters an upstream triple flow lazily: each collect subscribes upstream through a
 * SelfMediaStatsFilteredCollector, so only ready, user-owned ledger states reach the collector.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.points.PointsCenterUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SelfMediaStatsFilteredFlow(private val upstream: Flow<Triple<SelfMediaUiState, String, PointsCenterUiState>>) :
    Flow<Triple<SelfMediaUiState, String, PointsCenterUiState>> {
    override suspend fun collect(collector: FlowCollector<Triple<SelfMediaUiState, String, PointsCenterUiState>>) {
        upstream.collect(SelfMediaStatsFilteredCollector(collector))
    }
}
