/*
 * Adapts the view model's saveReceipt into a (Receipt) -> Unit object that passes each receipt
 * straight through.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal class SaveReceiptRef(
    private val receiver: SelfMediaStatsViewModel,
) : (Receipt) -> Unit {
    override fun invoke(receipt: Receipt) {
        receiver.saveReceipt(receipt)
    }
}
