/*
 * Holds the new phone, challenge and code confirming a rebind, with every field hidden from its
 * text form.
 */
package com.belretix.selfmediastats.account

data class PhoneRebindConfirmation(
    val newPhone: String,
    val challengeId: String,
    val code: String,
) {
    override fun toString(): String = "PhoneRebindConfirmation(<redacted>)"
}
