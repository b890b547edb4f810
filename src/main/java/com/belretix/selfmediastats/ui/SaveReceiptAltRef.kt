/*
 * Exposes SelfMediaStatsViewModel.saveReceipt as a (Receipt) -> Unit callback, forwarding each
 * receipt unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal class SaveReceiptAltRef(
    private val receiver: SelfMediaStatsViewModel,
) : (Receipt) -> Unit {
    override fun invoke(receipt: Receipt) {
        receiver.saveReceipt(receipt)
    }
}
