/*
 * Reset outcome holding only a cleanupPending flag, which toString prints as-is.
 */
package com.belretix.selfmediastats.account

data class PasswordResetCompletion(val cleanupPending: Boolean) {
    override fun toString(): String = "PasswordResetCompletion(cleanupPending=$cleanupPending)"
}
