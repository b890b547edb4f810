/*
 * Packs a ledger's deals, receipts and categories into one LedgerBusinessState. The state is
 * tagged with the ledger id fixed at construction, and the lists pass through as given.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Receipt

internal class LedgerBusinessStateBuilder(
    private val ledgerId: String,
) {
    operator fun invoke(
        deals: List<Deal>,
        receipts: List<Receipt>,
        categories: List<CategoryOption>,
    ): LedgerBusinessState = LedgerBusinessState(ledgerId, deals, receipts, categories)
}
