/*
 * For each non-null session, starts an account-scoped refresh and suspends until it finishes.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

internal class SessionScopedRefreshTrigger(
    private val viewModel: SelfMediaStatsViewModel
) : suspend (UserSession?) -> Unit {
    override suspend fun invoke(session: UserSession?) {
        if (session == null) return

        // A null result from the launch means there is no job, so nothing is awaited.
        viewModel.launchAccountScopedWork(AccountScopedRefresher(viewModel, session))?.join()
    }
}
