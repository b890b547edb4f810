/*
 * Input for requesting a password reset code, backed by a captcha id and answer.
 */
package com.belretix.selfmediastats.account

data class PasswordResetCodeRequest(
    val phone: String,
    val captchaId: String,
    val captchaAnswer: String,
    val requestId: String
) {
    /**
     * Only requestId is printed; phone and captcha values stay out of the string.
     */
    override fun toString(): String =
        "PasswordResetCodeRequest(requestId=$requestId, <redacted>)"
}
