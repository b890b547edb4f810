/*
 * Wraps a primary-action click as a plain function object that forwards the action, the advance
 * callback and three state holders to performPrimaryAction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.data.Receipt

/**
 * Passing the MutableState holders rather than their current values lets performPrimaryAction read
 * and write the caller's state.
 */
internal class PrimaryActionClick(
    private val primaryAction: ProjectPrimaryAction,
    private val onAdvance: () -> Unit,
    private val editingReceipt: MutableState<Receipt?>,
    private val receiptDialogVisible: MutableState<Boolean>,
    private val archiveConfirmationVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        performPrimaryAction(primaryAction, onAdvance, editingReceipt, receiptDialogVisible, archiveConfirmationVisible)
    }
}
