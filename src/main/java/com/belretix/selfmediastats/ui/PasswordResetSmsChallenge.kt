/*
 * Requests a password-reset SMS code for the dialing code and phone number, passing the captcha
 * verification code.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal suspend fun passwordResetSmsChallenge(
    authRepository: AuthRepository?,
    dialingCode: String,
    cellphoneNumber: String,
    captchaVerificationCode: String
): SmsCodeChallenge {
    // A null repository makes the safe call yield null, which checkNotNull turns into
    // IllegalStateException.
    return checkNotNull(
        authRepository?.requestPasswordResetCode(dialingCode, cellphoneNumber, captchaVerificationCode)
    ) { "云服务未配置" }
}
