/*
 * Finishes a reset with phone, reset token and new password, none of which toString shows.
 */
package com.belretix.selfmediastats.account

data class PasswordResetCompleteRequest(
    val phone: String,
    val passwordResetToken: String,
    val newPassword: String
) {
    override fun toString(): String =
        "PasswordResetCompleteRequest(<redacted>)"
}
