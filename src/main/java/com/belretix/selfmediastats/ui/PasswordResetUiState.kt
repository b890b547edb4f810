/*
 * Holds every input and server value of the password reset form as one immutable snapshot,
 * replaced via copy, whose text form hides sensitive fields.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal data class PasswordResetUiState(
    val step: PasswordResetStep = PasswordResetStep.PhoneCaptcha,
    val phone: String = "",
    val captchaId: String = "",
    val captchaAnswer: String = "",
    val challenge: SmsCodeChallenge? = null,
    val code: String = "",
    val passwordResetToken: String = "",
    val newPassword: String = "",
    val confirmation: String = "",
    val retrySeconds: Int = 0,
) {
    /**
     * Only step and retrySeconds are printed as values. Every other field shows <redacted>, so
     * logging this state reveals no phone, captcha, code, token or password. A null challenge
     * still prints null, which shows whether a code was requested.
     */
    override fun toString(): String =
        "PasswordResetUiState(" +
            "step=$step, " +
            "phone=<redacted>, " +
            "captchaId=<redacted>, " +
            "captchaAnswer=<redacted>, " +
            "challenge=${challenge?.let { "<redacted>" } ?: "null"}, " +
            "code=<redacted>, " +
            "passwordResetToken=<redacted>, " +
            "newPassword=<redacted>, " +
            "confirmation=<redacted>, " +
            "retrySeconds=$retrySeconds" +
            ")"
}
