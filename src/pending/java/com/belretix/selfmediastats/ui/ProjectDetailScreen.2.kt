package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.belretix.selfmediastats.data.Receipt

// Project detail screen: small state helpers that open and close its sheets
// and dialogs, the primary-action dispatch, and the archive confirmation dialog.

private fun openNewReceipt(
    selectedReceipt: MutableState<Receipt?>,
    isEditorShown: MutableState<Boolean>,
) {
    // Clearing the selection first makes the editor open for a new receipt, not the last one
    // picked.
    selectedReceipt.value = null
    isEditorShown.value = true
}

private fun performPrimaryAction(
    action: ProjectPrimaryAction,
    onAdvanceStatus: () -> Unit,
    selectedReceipt: MutableState<Receipt?>,
    isEditorShown: MutableState<Boolean>,
    isArchiveConfirmShown: MutableState<Boolean>,
) {
    when (action) {
        ProjectPrimaryAction.Start,
        ProjectPrimaryAction.CompleteExecution -> onAdvanceStatus()
        ProjectPrimaryAction.RecordReceipt -> openNewReceipt(selectedReceipt, isEditorShown)
        ProjectPrimaryAction.Archive -> isArchiveConfirmShown.value = true
        // None leaves every state unchanged.
        ProjectPrimaryAction.None -> Unit
    }
}

private fun handleEditorReceiptSaved(
    receipt: Receipt,
    onSaveReceipt: (Receipt) -> Unit,
    isEditorShown: MutableState<Boolean>,
) {
    // The editor is hidden before the save callback runs.
    isEditorShown.value = false
    onSaveReceipt(receipt)
}

private fun handleSheetReceiptSaved(
    receipt: Receipt,
    onSaveReceipt: (Receipt) -> Unit,
    isEditorShown: MutableState<Boolean>,
) {
    isEditorShown.value = false
    onSaveReceipt(receipt)
}

private fun confirmArchive(
    onArchive: () -> Unit,
    isArchiveConfirmShown: MutableState<Boolean>,
) {
    // The confirmation is hidden before the archive callback runs.
    isArchiveConfirmShown.value = false
    onArchive()
}

@Composable
fun ArchiveProjectConfirmationDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // With the platform default width turned off, the surface fills the window width minus its
    // horizontal padding.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Reaches the dialog's own window through the view's parent; outside a dialog window this
        // is null and the dim step is skipped.
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window

        // SideEffect reapplies the dim amount after every successful recomposition.
        SideEffect {
            dialogWindow?.setDimAmount(0.56f)
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space20)
                .testTag("archive_project_confirmation"),
            shape = RoundedCornerShape(SmjAppRadii.sheet),
            color = SmjAppColors.backgroundSurface,
            shadowElevation = 20.dp,
        ) {
            ArchiveProjectConfirmationContent(
                onDismiss = onDismiss,
                onConfirm = onConfirm,
            )
        }
    }
}
