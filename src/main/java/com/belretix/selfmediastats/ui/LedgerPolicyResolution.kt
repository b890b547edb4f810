/*
 * Holds a nullable user id, a resolved flag and a nullable default ledger id, all unset by
 * default.
 */
package com.belretix.selfmediastats.ui

internal data class LedgerPolicyResolution(
    val userId: String? = null,
    val resolved: Boolean = false,
    val defaultLedgerId: String? = null
)
