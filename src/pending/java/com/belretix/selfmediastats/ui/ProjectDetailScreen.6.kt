package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt

@Composable
private fun ReceiptSummary(
    label: String,
    amount: Double,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The background is the label color at 9% alpha, so text in full color stays readable on its
    // own tint.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = color.copy(alpha = 0.09f),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(label, color = color)
            Text(projectMoney(amount), color = color, fontWeight = OemFontWeights.black)
        }
    }
}

@Composable
private fun ReceiptRow(
    receipt: Receipt,
    editable: Boolean,
    onClick: () -> Unit,
) {
    // The row is clickable only when editable, so read-only rows give no click feedback and show
    // no edit label.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (editable) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSubtle,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives this column the leftover width, which keeps the edit label at the
            // row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(projectMoney(receipt.amount), color = unifiedTextPrimary, fontWeight = OemFontWeights.black)
                Text(receipt.receivedAt.toString(), color = unifiedTextSecondary)
                // Notes that are null, empty or whitespace-only add no line, so the row stays two
                // lines tall.
                receipt.note?.takeIf(String::isNotBlank)?.let {
                    Text(it, color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (editable) {
                Text("编辑", color = unifiedAppPrimary, fontWeight = OemFontWeights.semiBold, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/**
 * This `when` has no else branch, so a new ProjectStage value will not compile until it is given a
 * color here.
 */
private fun stageColor(stage: ProjectStage): Color = when (stage) {
    ProjectStage.Confirmed -> Color(0xFF3677C8)
    ProjectStage.InProgress -> Color(0xFF1475E8)
    ProjectStage.ExecutionCompleted -> Color(0xFF0E8A5A)
    ProjectStage.Payment -> Color(0xFF7654C6)
    ProjectStage.Archived -> Color(0xFF64748B)
}
