/*
 * Carries the phone and captcha input for requesting a registration code.
 */
package com.belretix.selfmediastats.account

data class RegistrationCodeRequest(
    val phone: String,
    val captchaId: String,
    val captchaAnswer: String,
    val requestId: String,
) {
    /**
     * Prints requestId but hides the other fields.
     */
    override fun toString(): String =
        "RegistrationCodeRequest(requestId=$requestId, <redacted>)"
}
