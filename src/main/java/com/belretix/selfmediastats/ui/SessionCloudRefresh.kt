/*
 * Refreshes the session user's cloud data as account-scoped work and waits for it. A null session
 * does nothing.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

internal suspend fun SelfMediaStatsViewModel.refreshSessionCloud(session: UserSession?) {
    session ?: return
    launchAccountScopedWork { work ->
        refreshAccountCloud(
            userId = session.userId,
            work = work,
        )
    }?.join()
}
