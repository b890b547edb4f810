/*
 * Pairs a ledger id with a read-only flag for route access.
 */
package com.belretix.selfmediastats.domain

data class LedgerRouteAccess(
    val ledgerId: String,
    val readOnly: Boolean,
)
