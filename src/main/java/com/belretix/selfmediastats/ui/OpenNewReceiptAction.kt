/*
 * Wraps the editing-receipt and dialog-visibility states in a no-argument function object; calling
 * it passes both states to openNewReceipt.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.data.Receipt

internal class OpenNewReceiptAction(
    val editingReceipt: MutableState<Receipt?>,
    val receiptDialogVisible: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        com.belretix.selfmediastats.ui.openNewReceipt(editingReceipt, receiptDialogVisible)
    }
}
