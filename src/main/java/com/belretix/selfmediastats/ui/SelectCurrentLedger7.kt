/*
 * Adapts the view model's ledger selection into a callback taking the ledger id string.
 */
package com.belretix.selfmediastats.ui

private class SelectCurrentLedger7(
    private val viewModel: SelfMediaStatsViewModel
) : (String) -> Unit {
    override fun invoke(ledgerId: String) {
        viewModel.selectCurrentLedger(ledgerId)
    }
}
