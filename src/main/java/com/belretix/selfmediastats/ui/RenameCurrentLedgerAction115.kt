/*
 * Adapts the view model's renameCurrentLedger to a plain (String) -> Unit callback.
 */
package com.belretix.selfmediastats.ui

internal class RenameCurrentLedgerAction115(
    private val viewModel: SelfMediaStatsViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.renameCurrentLedger(name)
    }
}
