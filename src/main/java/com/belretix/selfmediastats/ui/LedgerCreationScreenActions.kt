/*
 * Supplies the two buttons of the ledger-creation confirmation dialog as RowScope content. Both
 * buttons hide the dialog through the shared showConfirmation state. Only the primary button then
 * passes the name and the selected template to onCreate.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.data.LedgerTemplate

internal class LedgerCreationScreenActions(
    private val onCreate: (String, LedgerTemplate) -> Unit,
    private val showConfirmation: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val selectedTemplate: MutableState<LedgerTemplate>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        buttonScope: RowScope
    ) {
        val dismiss = remember {
            {
                showConfirmation.value = false
            }
        }
        GlassDialogTextAction(
            "再检查一下",
            dismiss
        )
        // The lambda is keyed on onCreate, so a new callback gets a new handler. Name and template
        // need no key because their MutableState is read at click time.
        val confirm = remember(onCreate) {
            {
                // The dialog is hidden before onCreate runs, and the name is trimmed, so "  Travel
                // " arrives as "Travel".
                showConfirmation.value = false;
                onCreate(
                    name.value.trim(),
                    selectedTemplate.value
                )
            }
        }
        val onConfirm = confirm
        GlassDialogPrimaryButton(
            text = "确认创建",
            onClick = onConfirm
        )
    }
}
