/*
 * Phone, password and device identity for a password login; the overridden toString shows no field
 * value, the password included.
 */
package com.belretix.selfmediastats.account

data class PasswordLoginRequest(
    val phone: String,
    val password: String,
    val deviceFingerprint: String,
    val deviceName: String
) {
    override fun toString(): String =
        "PasswordLoginRequest(<redacted>)"
}
