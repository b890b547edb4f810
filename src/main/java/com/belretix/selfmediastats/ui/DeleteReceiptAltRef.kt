/*
 * Wraps SelfMediaStatsViewModel.deleteReceipt as a (Receipt) -> Unit callback, passing each
 * receipt straight through.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal class DeleteReceiptAltRef(
    private val receiver: SelfMediaStatsViewModel,
) : (Receipt) -> Unit {
    override fun invoke(receipt: Receipt) {
        receiver.deleteReceipt(receipt)
    }
}
