/*
 * Carries the phone, challenge, code and device details for checking a login code.
 */
package com.belretix.selfmediastats.account

data class PhoneLoginCodeVerification(
    val phone: String,
    val challengeId: String,
    val code: String,
    val requestId: String,
    val deviceFingerprint: String,
    val deviceName: String,
) {
    /**
     * Only requestId is printed; every other field shows as <redacted>.
     */
    override fun toString(): String =
        "PhoneLoginCodeVerification(phone=<redacted>, challengeId=<redacted>, code=<redacted>, " +
            "requestId=$requestId, deviceFingerprint=<redacted>, deviceName=<redacted>)"
}
