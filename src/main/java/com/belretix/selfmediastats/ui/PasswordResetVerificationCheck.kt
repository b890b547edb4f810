/*
 * Checks the SMS code for a phone number and returns the password-reset verification result.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.PasswordResetVerification

internal suspend fun passwordResetVerificationCheck(
    authRepository: AuthRepository?,
    dialingCode: String,
    cellphoneNumber: String,
    smsVerificationCode: String
): PasswordResetVerification {
    // With no repository the safe call yields null, so checkNotNull throws IllegalStateException
    // instead of returning.
    return checkNotNull(
        authRepository?.verifyPasswordResetCode(dialingCode, cellphoneNumber, smsVerificationCode)
    ) { "云服务未配置" }
}
