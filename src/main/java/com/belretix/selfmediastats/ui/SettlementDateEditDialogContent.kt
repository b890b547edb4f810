/*
 * Shows a dialog for editing a deal's settlement date: the body shows the working date with an
 * edit button, and a date picker sheet opens on demand. Picker visibility and the working date are
 * two remembered states shared by the body and the picker. Confirming the picker only changes the
 * working date; only the save button passes it to onSave, so cancel or dismiss drops it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.data.Deal
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Only sets pickerVisible when edit is tapped; the caller decides whether the picker sheet is
 * shown.
 */
@Composable
private fun SettlementDateEditDialogContent(
    pickerVisible: MutableState<Boolean>,
    settlementDate: MutableState<LocalDate>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "当前收款时间",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = OemFontWeights.bold
            )
            // LocalDate.toString prints the ISO-8601 year-month-day form.
            Text(
                text = settlementDate.value.toString(),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = OemFontWeights.bold
            )
        }
        TextButton(onClick = { pickerVisible.value = true }) {
            Text("编辑")
        }
    }
}

/**
 * Changes when a deal's money came in (收款时间). The date starts from the stored settlement date,
 * or today; onSave gets the date shown when 「保存」 is tapped.
 */
@Composable
internal fun SettlementDateEditDialog(
    deal: Deal,
    onDismiss: () -> Unit,
    onSave: (LocalDate) -> Unit,
) {
    // Both states are keyed by project UUID, so opening the dialog for another deal resets
    // visibility and the working date instead of keeping the previous deal's edit.
    val pickerVisible = remember(deal.projectUuid) { mutableStateOf(false) }
    val settlementDate = remember(deal.projectUuid) { mutableStateOf(deal.settlementDate ?: LocalDate.now()) }
    GlassDialogScaffold(
        title = "编辑收款时间",
        subtitle = sketchDealTitle(deal),
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction("取消", onDismiss)
            GlassDialogPrimaryButton(text = "保存") { onSave(settlementDate.value) }
        },
    ) {
        SettlementDateEditDialogContent(pickerVisible, settlementDate)
    }
    // The picker is composed outside the scaffold and only while visible.
    if (pickerVisible.value) {
        // A null selection leaves the working date unchanged; in either case the sheet closes.
        SmjDatePickerSheet(
            title = "选择收款日期",
            initialDate = settlementDate.value,
            initialTime = null,
            allowClear = false,
            onDismiss = { pickerVisible.value = false },
            onConfirm = { selection ->
                if (selection != null) settlementDate.value = selection.date
                pickerVisible.value = false
            },
        )
    }
}
