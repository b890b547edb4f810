/*
 * Carries the phone and captcha input for requesting a login code.
 */
package com.belretix.selfmediastats.account

data class PhoneLoginCodeRequest(
    val phone: String,
    val captchaId: String,
    val captchaAnswer: String,
    val requestId: String,
) {
    /**
     * Only requestId is printed; the phone and captcha fields are masked.
     */
    override fun toString(): String =
        "PhoneLoginCodeRequest(phone=<redacted>, captchaId=<redacted>, captchaAnswer=<redacted>, requestId=$requestId)"
}
