/*
 * Gates ledger creation and writing by clamping the ledger limit into 1..5.
 */
package com.belretix.selfmediastats.domain

object LedgerPolicy {
    private const val MAX_LEDGER_LIMIT = 5
    private const val MIN_LEDGER_LIMIT = 1

    fun canCreate(activeLedgerCount: Int, ledgerLimit: Int): Boolean {
        // Limit 0 clamps to 1, so creation needs zero active ledgers.
        return activeLedgerCount < ledgerLimit.coerceIn(MIN_LEDGER_LIMIT, MAX_LEDGER_LIMIT)
    }

    fun writeAccess(
        activeLedgerIds: List<String>,
        ledgerLimit: Int,
        selectedEditableLedgerId: String?,
        currentLedgerId: String
    ): LedgerWriteAccess = when {
        activeLedgerIds.size <= ledgerLimit.coerceIn(MIN_LEDGER_LIMIT, MAX_LEDGER_LIMIT) ->
            LedgerWriteAccess.Editable
        // Over the limit, a null or unlisted selection requires choosing; only the selected ledger
        // stays editable.
        selectedEditableLedgerId !in activeLedgerIds -> LedgerWriteAccess.SelectionRequired
        selectedEditableLedgerId == currentLedgerId -> LedgerWriteAccess.Editable
        else -> LedgerWriteAccess.ReadOnly
    }
}
