/*
 * Turns stored ledgers and user preferences into one LedgerSessionState, after dropping deleted
 * ledgers. While the policy is unresolved it returns an early loading state. Otherwise it asks for
 * ledger creation when nothing is active, or returns a settled state whose write access comes from
 * LedgerPolicy.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.domain.LedgerPolicy

object LedgerStateReducer {
    fun reduce(
        ledgers: List<Ledger>,
        preferredLedgerId: String?,
        ledgerLimit: Int,
        selectedEditableLedgerId: String?,
        policyResolved: Boolean = true,
        defaultLedgerId: String? = null,
    ): LedgerSessionState {
        // Any ledger with a deletedAt value is left out of every returned state.
        val active = ledgers.filter { it.deletedAt == null }
        // The limit is kept within 1 to 5, so 0 becomes 1 and 9 becomes 5.
        val limit = ledgerLimit.coerceIn(1, 5)
        // If the default id is null or not active, the first active ledger is used instead.
        val startupDefaultLedger = active.firstOrNull { it.id == defaultLedgerId } ?: active.firstOrNull()
        if (!policyResolved) {
            // The preferred ledger shows early, but write access stays at its SelectionRequired
            // default.
            val optimisticCurrent = active.firstOrNull { it.id == preferredLedgerId } ?: startupDefaultLedger
            return LedgerSessionState(
                ledgers = active,
                currentLedgerId = optimisticCurrent?.id,
                currentLedger = optimisticCurrent,
                ledgerLimit = limit,
                selectedEditableLedgerId = selectedEditableLedgerId,
                defaultLedgerId = startupDefaultLedger?.id,
                isLoading = true,
            )
        }
        // With no active ledgers, the current ledger stays null.
        if (active.isEmpty()) {
            return LedgerSessionState(
                ledgerLimit = limit,
                selectedEditableLedgerId = selectedEditableLedgerId,
                requiresLedgerCreation = true,
                isLoading = false,
            )
        }
        // This cannot fail, because active is non-empty here and the fallback takes its first
        // ledger.
        val default = requireNotNull(startupDefaultLedger)
        val current = active.firstOrNull { it.id == preferredLedgerId } ?: default
        return LedgerSessionState(
            ledgers = active,
            currentLedgerId = current.id,
            currentLedger = current,
            ledgerLimit = limit,
            selectedEditableLedgerId = selectedEditableLedgerId,
            defaultLedgerId = default.id,
            writeAccess = LedgerPolicy.writeAccess(
                activeLedgerIds = active.map { it.id },
                ledgerLimit = ledgerLimit,
                selectedEditableLedgerId = selectedEditableLedgerId,
                currentLedgerId = current.id,
            ),
            isLoading = false,
        )
    }
}
