/*
 * Bundles the phone, password, registration token and device details that complete a registration.
 */
package com.belretix.selfmediastats.account

data class RegistrationCompleteRequest(
    val phone: String,
    val password: String,
    val registrationToken: String,
    val deviceFingerprint: String,
    val deviceName: String,
) {
    /**
     * Hides every field so logs never show credentials.
     */
    override fun toString(): String = "RegistrationCompleteRequest(<redacted>)"
}
