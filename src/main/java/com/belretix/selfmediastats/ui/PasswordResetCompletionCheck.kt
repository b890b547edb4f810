/*
 * Sends the session id, verification token and new password to complete a password reset.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AuthRepository

internal suspend fun passwordResetCompletionCheck(
    authRepository: AuthRepository?,
    sessionId: String,
    verificationToken: String,
    password: String
) {
    // The returned value is discarded; checkNotNull only throws IllegalStateException when the
    // repository is null.
    checkNotNull(
        authRepository?.completePasswordReset(sessionId, verificationToken, password)
    ) { "云服务未配置" }
}
