/*
 * Requests an SMS login code for a phone number, passing the captcha verification parameter and
 * login attempt id to the auth repository. A null repository throws IllegalStateException.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal suspend fun requestPhoneLoginCode(
    authRepository: AuthRepository?,
    phone: String,
    captchaVerifyParam: String,
    accountLoginAttemptId: String,
): SmsCodeChallenge {
    return authRepository?.requestPhoneLoginCode(
        phone,
        captchaVerifyParam,
        accountLoginAttemptId,
    ) ?: error("\u4e91\u670d\u52a1\u672a\u914d\u7f6e")
}
