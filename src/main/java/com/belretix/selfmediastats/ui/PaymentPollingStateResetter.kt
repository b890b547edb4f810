/*
 * Resets membership, points and ledger-policy state when the account changes, after cancelling any
 * payment polling in progress. Signed-in users are left with unresolved policy, while a signed-out
 * state is resolved at once.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.points.PointsCenterUiState

internal class PaymentPollingStateResetter(
    private val viewModel: SelfMediaStatsViewModel
) : suspend (String?) -> Unit {
    override suspend fun invoke(userId: String?) {
        // Polling is cancelled and the reference cleared so a stale job cannot write into the
        // fresh state.
        viewModel.membershipPaymentPollingJob?.cancel()
        viewModel.membershipPaymentPollingJob = null
        viewModel.mutableMembershipCenterState.value = MembershipCenterUiState()
        // With no user and an already resolved scope, there is no entitlement to wait for.
        if (viewModel.accountScopeResolved.value && userId == null) {
            viewModel.mutableMembershipCenterState.value = viewModel.mutableMembershipCenterState.value.copy(
                isEntitlementResolved = true
            )
        }
        viewModel.mutablePointsCenterState.value = PointsCenterUiState()
        viewModel.ledgerPolicyResolution.value = LedgerPolicyResolution(userId = userId, resolved = false)
        if (userId == null) {
            // Signed out, the ledger limit is fixed at 1 and the policy counts as resolved without
            // a refresh.
            viewModel.ledgerLimit.value = 1
            viewModel.ledgerPolicyResolution.value = LedgerPolicyResolution(userId = null, resolved = true)
        }
    }
}
