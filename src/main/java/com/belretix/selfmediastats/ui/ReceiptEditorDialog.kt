/*
 * Shows a create-or-edit dialog for a receipt and turns the user's input into a Receipt for the
 * caller. ReceiptEditorDialog holds the form state (amount text, date, note, picker visibility and
 * error) and passes the same MutableState holders to ReceiptEditorDialogContent. The input
 * composables below write straight into those holders. submit reads them back, checks them, and
 * hands onSave a receipt copy. The date sheet is drawn next to the Dialog, not inside it, and
 * writes the chosen date back into the shared date state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.belretix.selfmediastats.data.Receipt

import java.time.LocalDate
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

@Composable
fun ReceiptEditorDialog(
    ledgerId: String,
    projectUuid: String,
    receipt: Receipt?,
    defaultAmount: Double,
    onDismiss: () -> Unit,
    onSave: (Receipt) -> Unit,
    onDelete: ((Receipt) -> Unit)? = null,
) {
    // Whole amounts are shown without decimals; otherwise fall back to the default amount if positive
    val amount = remember(receipt?.id) {
        // For example, an amount of 12.0 shows as "12" and 12.5 as "12.50". A new receipt with a
        // defaultAmount of 0 starts with an empty field.
        mutableStateOf(
            receipt?.amount?.let { if (it % 1.0 == 0.0) it.toLong().toString() else "%.2f".format(it) }
                ?: if (defaultAmount > 0.0) "%.2f".format(defaultAmount) else ""
        )
    }
    // Every field is keyed on receipt?.id, so opening a different receipt resets the form. Any new
    // receipt starts on today's date.
    val receivedAt = remember(receipt?.id) {
        mutableStateOf(receipt?.receivedAt ?: LocalDate.now())
    }
    val showDatePicker = remember(receipt?.id) { mutableStateOf(false) }
    val note = remember(receipt?.id) { mutableStateOf(receipt?.note.orEmpty()) }
    val error = remember { mutableStateOf<String?>(null) }

    Dialog(onDismissRequest = onDismiss) {
        ReceiptEditorDialogContent(
            receipt = receipt,
            onDelete = onDelete,
            amount = amount,
            datePickerVisible = showDatePicker,
            selectedDate = receivedAt,
            note = note,
            error = error,
            onDismiss = onDismiss,
            onSave = onSave,
            ledgerId = ledgerId,
            projectUuid = projectUuid,
        ).Content()
    }

    // A confirm with a null selection leaves the date as it was but still closes the sheet.
    if (showDatePicker.value) {
        SmjDatePickerSheet(
            title = "选择收款日期",
            initialDate = receivedAt.value,
            null,
            false,
            onDismiss = { showDatePicker.value = false },
            onConfirm = { selection ->
                if (selection != null) receivedAt.value = selection.date
                showDatePicker.value = false
            },
        )
    }
}

/**
 * Runs in two steps: first it writes an error message or null into error, then it saves only when
 * that value is null. A new receipt is built with amount 0.0 and then overwritten by the copy, so
 * every field below comes from the form.
 */
internal fun submit(
    onSave: (Receipt) -> Unit,
    receipt: Receipt?,
    ledgerId: String,
    projectUuid: String,
    amount: MutableState<String>,
    receivedAt: MutableState<LocalDate>,
    error: MutableState<String?>,
    note: MutableState<String>,
) {
    // The when has no else branch, so any new ReceiptValidation case must get its own message
    // here.
    error.value = when (validateReceipt(amount.value, receivedAt.value)) {
        ReceiptValidation.InvalidAmount -> "请输入大于 0 的收款金额"
        ReceiptValidation.MissingDate -> "请选择收款日期"
        ReceiptValidation.Valid -> null
    }
    // Returning here keeps onSave from firing while a message is shown.
    if (error.value != null) return
    onSave(
        (receipt ?: Receipt(ledgerId = ledgerId, projectUuid = projectUuid, amount = 0.0)).copy(
            ledgerId = ledgerId,
            projectUuid = projectUuid,
            amount = requireNotNull(amount.value.toDoubleOrNull()),
            receivedAt = receivedAt.value,
            note = note.value.trim().ifBlank { null },
            deletedAt = null,
        ),
    )
}

/**
 * Puts the label above the field, with an 8dp gap between them.
 */
@Composable
internal fun ReceiptLabeledField(label: String, content: @Composable () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = label,
            color = unifiedTextPrimary,
            fontWeight = OemFontWeights.medium,
        )
        content()
    }
}

/**
 * Uses a white container whether the field is focused or not; only the border colour changes on
 * focus.
 */
@Composable
private fun projectFieldColorsForDialog(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = Color.White,
    unfocusedContainerColor = Color.White,
    focusedBorderColor = unifiedAppPrimary,
    unfocusedBorderColor = unifiedBorder,
)

@Composable
internal fun ReceiptAmountInput(amount: MutableState<String>) {
    // Stores the raw text with no filtering. The decimal keyboard is only a hint, and submit is
    // what rejects bad input.
    OutlinedTextField(
        value = amount.value,
        onValueChange = { amount.value = it },
        placeholder = { Text("0.00") },
        suffix = { Text("元") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        shape = RoundedCornerShape(16.dp),
        colors = projectFieldColorsForDialog(),
        modifier = Modifier.fillMaxWidth().testTag("receipt_amount_input"),
    )
}

/** Read-only field; a tap opens the date sheet, which writes the picked date back. */
@Composable
internal fun ReceiptDateInput(datePickerVisible: MutableState<Boolean>, selectedDate: MutableState<LocalDate>) {
    Surface(
        onClick = { datePickerVisible.value = true },
        modifier = Modifier.fillMaxWidth().testTag("receipt_date_input"),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, unifiedBorder),
    ) {
        Text(
            text = selectedDate.value.toString(),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            color = unifiedTextPrimary,
        )
    }
}

@Composable
internal fun ReceiptNoteInput(note: MutableState<String>) {
    // The note is kept untrimmed while typing; submit trims it when saving.
    OutlinedTextField(
        value = note.value,
        onValueChange = { note.value = it },
        placeholder = { Text("选填") },
        minLines = 2,
        shape = RoundedCornerShape(16.dp),
        colors = projectFieldColorsForDialog(),
        modifier = Modifier.fillMaxWidth().testTag("receipt_note_input"),
    )
}
