/*
 * Holds the phone, challenge and code for checking a registration code; toString hides all three.
 */
package com.belretix.selfmediastats.account

data class RegistrationCodeVerification(
    val phone: String,
    val challengeId: String,
    val code: String,
) {
    override fun toString(): String = "RegistrationCodeVerification(<redacted>)"
}
