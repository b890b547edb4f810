/*
 * Sets a password with a registration token and device identity; the overridden toString shows
 * none of these values.
 */
package com.belretix.selfmediastats.account

data class PasswordSetRequest(
    val phone: String,
    val password: String,
    val registrationToken: String,
    val deviceFingerprint: String,
    val deviceName: String
) {
    override fun toString(): String =
        "PasswordSetRequest(<redacted>)"
}
