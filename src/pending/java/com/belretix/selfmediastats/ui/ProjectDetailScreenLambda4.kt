/*
 * Captures a deal with its template, receipts, expenses, attachments, write access, content
 * padding and the callbacks for editing, receipt, expense, archive, restore, delete and filter
 * actions. Invoking it as a composable renders the phone project detail layout, taking the same
 * fields as the tablet wrapper.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.LedgerWriteAccess

class ProjectDetailScreenLambda4(
    val deal: Deal,
    val template: LedgerTemplate,
    val receipts: List<Receipt>,
    val expenses: List<ExpenseRecord>,
    val attachments: List<LedgerMediaRef>,
    val access: LedgerWriteAccess,
    val padding: PaddingValues,
    val onEdit: () -> Unit,
    val onReceiptSelect: (Long) -> Unit,
    val onReceiptDelete: (Receipt) -> Unit,
    val onAddReceipt: () -> Unit,
    val onExpenseSelect: (Long) -> Unit,
    val onExpenseDelete: (ExpenseRecord) -> Unit,
    val onArchive: () -> Unit,
    val onRestore: () -> Unit,
    val onDelete: () -> Unit,
    val onFilter: (ProjectCollapsibleRecordFilter) -> Unit
) {
    @Composable
    operator fun invoke() {
        // Arguments go by position, so this order must match ProjectDetailScreenPhone's
        // parameters; swapping two callbacks of the same type, such as onArchive and onDelete,
        // would still compile.
        com.belretix.selfmediastats.ui.ProjectDetailScreenPhone(
            deal, template, receipts, expenses, attachments, access, padding, onEdit, onReceiptSelect, onReceiptDelete, onAddReceipt, onExpenseSelect, onExpenseDelete, onArchive, onRestore, onDelete, onFilter
        )
    }
}
