/*
 * Wraps a downstream collector and drops each triple that fails an ownership and badge-readiness
 * check, passing the rest through unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.points.PointsCenterUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 仅当当前账本属于该用户且徽章快照已就绪时才向下游转发。
 */
internal class SelfMediaStatsFilteredCollector(private val collector: FlowCollector<Triple<SelfMediaUiState, String, PointsCenterUiState>>) :
    FlowCollector<Triple<SelfMediaUiState, String, PointsCenterUiState>> {
    override suspend fun emit(value: Triple<SelfMediaUiState, String, PointsCenterUiState>) {
        val (state, userId, _) = value
        val ledgerId = state.ledgerSession.currentLedgerId
        val ledger = state.ledgerSession.currentLedger
        // The null checks come first because the badge key is built from the non-null ledger id; a
        // ledger owned by another user is dropped.
        val ready = ledgerId != null
            && ledger != null
            && ledger.ownerUserId == userId
            && isCreativeBadgeSnapshotReady(
                state,
                creativeBadgeStorageScope(userId, ledgerId).key
            )
        if (ready) {
            collector.emit(value)
        }
    }
}
