/*
 * Turns viewModel.deleteReceipt into a Receipt callback bound to one view model instance.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal class DeleteReceiptReference(
    private val viewModel: SelfMediaStatsViewModel,
) : (Receipt) -> Unit {
    override fun invoke(receipt: Receipt) {
        viewModel.deleteReceipt(receipt)
    }
}
