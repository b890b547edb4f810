/*
 * Packs the ledger session state, membership state and scope-resolved flag into one triple,
 * unchanged, so a single collector can react to all three together.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class SessionMembershipCombiner : suspend (LedgerSessionState, MembershipCenterUiState, Boolean) -> Triple<LedgerSessionState, MembershipCenterUiState, Boolean> {
    override suspend fun invoke(
        ledgerState: LedgerSessionState,
        membershipState: MembershipCenterUiState,
        accountScopeResolved: Boolean
    ) = Triple(ledgerState, membershipState, accountScopeResolved)
}
