/*
 * Result of a verified reset code: a reset token and its expiry; toString hides the token but
 * shows expiresAt.
 */
package com.belretix.selfmediastats.account

import java.time.Instant

data class PasswordResetVerification(
    val passwordResetToken: String,
    val expiresAt: Instant
) {
    override fun toString(): String =
        "PasswordResetVerification(passwordResetToken=<redacted>, expiresAt=$expiresAt)"
}
