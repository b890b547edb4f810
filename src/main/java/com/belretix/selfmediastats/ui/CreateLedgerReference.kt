/*
 * Exposes viewModel.createLedger as a two-argument callback that takes a ledger name and template
 * and passes both on unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.LedgerTemplate

internal class CreateLedgerReference(
    private val viewModel: SelfMediaStatsViewModel,
) : (String, LedgerTemplate) -> Unit {
    override fun invoke(
        name: String,
        template: LedgerTemplate,
    ) {
        viewModel.createLedger(name, template)
    }
}
