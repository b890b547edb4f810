/*
 * Pairs a phone and challenge id with the entered reset code; toString prints none of them.
 */
package com.belretix.selfmediastats.account

data class PasswordResetCodeVerification(
    val phone: String,
    val challengeId: String,
    val code: String
) {
    override fun toString(): String =
        "PasswordResetCodeVerification(<redacted>)"
}
