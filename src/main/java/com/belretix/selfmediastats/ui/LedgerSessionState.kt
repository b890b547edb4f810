/*
 * Holds one snapshot of the ledger session: the active ledgers, which one is current, the ledger
 * limit, the default ledger and the write access.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.domain.LedgerWriteAccess

/**
 * The defaults describe a session that is still loading, with no ledgers and write access waiting
 * for a selection.
 */
data class LedgerSessionState(
    val ledgers: List<Ledger> = emptyList(),
    val currentLedgerId: String? = null,
    val currentLedger: Ledger? = null,
    val ledgerLimit: Int = 1,
    val selectedEditableLedgerId: String? = null,
    val defaultLedgerId: String? = null,
    val writeAccess: LedgerWriteAccess = LedgerWriteAccess.SelectionRequired,
    val requiresLedgerCreation: Boolean = false,
    val isLoading: Boolean = true,
)
