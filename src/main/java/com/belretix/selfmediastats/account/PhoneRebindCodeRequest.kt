/*
 * Holds the current password and new phone for requesting a rebind code.
 */
package com.belretix.selfmediastats.account

data class PhoneRebindCodeRequest(
    val currentPassword: String,
    val newPhone: String,
    val requestId: String,
) {
    /**
     * Only requestId appears in the text form.
     */
    override fun toString(): String =
        "PhoneRebindCodeRequest(requestId=$requestId, <redacted>)"
}
