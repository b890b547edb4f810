/*
 * Turns the view model's deleteReceipt into a (Receipt) -> Unit object that forwards each receipt
 * unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal class DeleteReceiptRef(
    private val receiver: SelfMediaStatsViewModel,
) : (Receipt) -> Unit {
    override fun invoke(receipt: Receipt) {
        receiver.deleteReceipt(receipt)
    }
}
