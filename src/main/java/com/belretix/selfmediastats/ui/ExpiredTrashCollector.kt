/*
 * Collects the combined ledger session, membership and scope-resolved values, and purges trash
 * older than the retention period from the current ledger.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.trashRetentionDaysForCleanup
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.FlowCollector

internal class ExpiredTrashCollector<T>(
    private val viewModel: SelfMediaStatsViewModel
) : FlowCollector<Triple<LedgerSessionState, MembershipCenterUiState, Boolean>> {
    override suspend fun emit(value: Triple<LedgerSessionState, MembershipCenterUiState, Boolean>) {
        val (state, membershipState, accountScopeResolved) = value
        // With no current ledger, nothing is purged.
        val ledgerId = state.currentLedgerId ?: return
        // A null retention result means no cleanup for now.
        val days = trashRetentionDaysForCleanup(accountScopeResolved, membershipState) ?: return
        // Only an editable ledger may have its expired trash purged.
        if (state.writeAccess == LedgerWriteAccess.Editable) {
            // The cutoff is now minus the retention days; with 30 days, trash that expired more
            // than 30 days before now is deleted.
            viewModel.projectRepository.deleteExpiredTrash(
                ledgerId,
                Instant.now().minus(Duration.ofDays(days.toLong()))
            )
        }
    }
}
