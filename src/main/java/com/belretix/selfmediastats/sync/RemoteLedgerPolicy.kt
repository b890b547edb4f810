/*
 * Pairs the selected editable ledger id with an optional default ledger id; either may be null.
 */
package com.belretix.selfmediastats.sync

data class RemoteLedgerPolicy(
    val selectedEditableLedgerId: String?,
    val defaultLedgerId: String? = null
)
