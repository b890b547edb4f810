/*
 * Refreshes a signed-in user's entitlement and policy as account-scoped work, then marks that
 * user's ledger policy as resolved. The scope is checked before the network step and again after
 * it, so a switched account is caught before state is written.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.sync.HttpCloudSyncApi

internal class AccountScopedRefresher(
    private val viewModel: SelfMediaStatsViewModel,
    private val session: UserSession
) : suspend (AccountScopedWork) -> Unit {
    override suspend fun invoke(scope: AccountScopedWork) {
        viewModel.requireCurrentAccountScope(scope)
        // When no cloud API can be built, the refresh is skipped, but the policy is still marked
        // resolved below.
        HttpCloudSyncApi.from(viewModel.appContext, viewModel.sessionStore)?.let { api ->
            viewModel.refreshEntitlementAndPolicy(api, session.userId, scope)
        }
        // The account may have changed while the entitlement was refreshing.
        viewModel.requireCurrentAccountScope(scope)
        // The previous default ledger is kept only if it belonged to this same user; otherwise it
        // becomes null.
        viewModel.ledgerPolicyResolution.value = LedgerPolicyResolution(
            userId = session.userId,
            resolved = true,
            defaultLedgerId = viewModel.ledgerPolicyResolution.value.takeIf { it.userId == session.userId }?.defaultLedgerId
        )
    }
}
