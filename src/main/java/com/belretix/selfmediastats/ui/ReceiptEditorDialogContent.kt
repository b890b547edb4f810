/*
 * Renders the body of a dialog that creates or edits one receipt, using state holders that the
 * caller owns. The amount, date, picker visibility, note and error live in the caller's
 * MutableState objects, so edits survive recomposition outside this class. Each input is drawn by
 * ReceiptLabeledField and a Receipt*Input composable. Saving goes through submit, which also
 * receives the error state. A null receipt means create mode, and a non-null one changes the title
 * and can show a delete action.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.Receipt
import java.time.LocalDate

/**
 * ledgerId and projectUuid are not shown on screen; they are only forwarded to submit when the
 * user saves.
 */
internal class ReceiptEditorDialogContent(
    private val receipt: Receipt?,
    private val onDelete: ((Receipt) -> Unit)?,
    private val amount: MutableState<String>,
    private val datePickerVisible: MutableState<Boolean>,
    private val selectedDate: MutableState<LocalDate>,
    private val note: MutableState<String>,
    private val error: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val onSave: (Receipt) -> Unit,
    private val ledgerId: String,
    private val projectUuid: String
) {

    @Composable
    fun Content() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(30.dp),
            color = Color.White,
            shadowElevation = 20.dp,
            border = BorderStroke(1.dp, unifiedBorder)
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 22.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // A null receipt gives the create title, "记录收款", and any existing receipt gives
                // the edit title, "编辑收款".
                Text(
                    if (receipt == null) "记录收款" else "编辑收款",
                    color = unifiedTextPrimary,
                    fontWeight = OemFontWeights.black,
                    style = MaterialTheme.typography.headlineSmall
                )
                Text(
                    "每笔收款独立记录，统计会按实际收款日期归入对应月份。",
                    color = unifiedTextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                ReceiptLabeledField("收款金额") {
                    ReceiptAmountInput(amount)
                }
                ReceiptLabeledField("收款日期") {
                    ReceiptDateInput(datePickerVisible, selectedDate)
                }
                ReceiptLabeledField("备注") {
                    ReceiptNoteInput(note)
                }
                // The same error state is handed to submit below. This red line appears whenever
                // its value is non-null and disappears once it is cleared back to null.
                error.value?.let {
                    Text(it, color = Color(0xFFD92D20))
                }
                // Delete needs both an existing receipt and a non-null onDelete callback. In
                // create mode there is nothing to delete, so the button is hidden.
                if (receipt != null) {
                    onDelete?.let { delete ->
                        TextButton(
                            onClick = { delete(receipt) }
                        ) {
                            Text("删除收款", fontWeight = OemFontWeights.bold)
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons use weight 1f, so Cancel and Save split the row width evenly.
                    TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                        Text("取消", color = unifiedTextSecondary, fontWeight = OemFontWeights.bold)
                    }
                    Button(
                        onClick = remember(onSave, receipt, ledgerId, projectUuid, amount, selectedDate, note) {
                            {
                                submit(onSave, receipt, ledgerId, projectUuid, amount, selectedDate, error, note)
                            }
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = unifiedAppPrimary)
                    ) {
                        // The icon has no content description because the "保存" text next to it
                        // already labels the button.
                        Icon(imageVector = Icons.Rounded.Check, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("保存", fontWeight = OemFontWeights.black)
                    }
                }
            }
        }
    }
}
