package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AccountLoginAttempt
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AccountLoginCompletionResult
import com.belretix.selfmediastats.account.UserSession

/**
 * Saves and activates the session of a finished login attempt. False means a newer attempt (or a
 * logout) superseded this one, so its session was not activated.
 */
internal suspend fun completeAccountLogin(
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    attempt: AccountLoginAttempt,
    session: UserSession,
): Boolean = accountLoginCompletionCoordinator.complete(attempt, session) != AccountLoginCompletionResult.Stale
