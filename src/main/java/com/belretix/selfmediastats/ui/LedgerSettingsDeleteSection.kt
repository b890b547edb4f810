/*
 * Shows a warning text and a full-width outlined button in a column. The button deletes nothing
 * itself. It only sets showDelete to true, leaving confirmation and removal to whatever observes
 * that shared state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LedgerSettingsDeleteSection(
    private val showDelete: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        columnScope: ColumnScope
    ) {
        // The warning says that permanent deletion removes this ledger's projects, payments,
        // categories and account matrix, and leaves other ledgers untouched.
        Text(
            text = "永久删除会移除该账本下的项目、收款、分类和账号矩阵，且不会影响其他账本。",
            color = unifiedTextSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        // A 1dp unifiedDanger border and 16dp corners mark the action as destructive. Its label
        // comes from a shared composable singleton.
        OutlinedButton(
            onClick = {
                showDelete.value = true
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(
                width = 1.dp,
                color = unifiedDanger
            ),
            content = `ComposableSingletons$LedgerScreensKt`.deleteLedgerPermanentlyLabel
        )
    }
}
