/*
 * Returns column content that lists the project's receipts with the received and pending totals
 * from the finance snapshot, but only in the inline detail presentation.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.FinanceSnapshot

internal fun projectEditorReceiptsSection(
    presentation: ProjectEditorPresentation,
    restoreReceipts: List<Receipt>,
    finance: FinanceSnapshot
): @Composable ColumnScope.() -> Unit = {
    if (presentation == ProjectEditorPresentation.InlineDetail) {
        // Receipts that have a deletedAt time are dropped, so only receipts never deleted are
        // listed. The totals still come from the snapshot as given.
        ProjectReceiptSection(
            restoreReceipts.filter { it.deletedAt == null },
            finance.receivedAmount,
            finance.pendingAmount,
            false,
            // Receipt taps are ignored inside the editor.
            remember<(Receipt) -> Unit> { {} },
            null
        )
    }
}
