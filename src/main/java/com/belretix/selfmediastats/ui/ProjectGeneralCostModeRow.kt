/*
 * Lets the user switch the general cost between a fixed amount and a percentage with two filter
 * chips. ProjectGeneralCostModeRow holds only references to caller-owned states. On each change it
 * writes the chosen mode and clears the paired value state. ProjectGeneralCostValueRow reads that
 * mode state to pick its suffix and validator.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CostMode
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text

internal class ProjectGeneralCostModeRow(
    private val generalCostMode: MutableState<CostMode>,
    private val generalCostValue: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        CostModeSelector(
            mode = generalCostMode.value,
            onModeChange = { mode ->
                generalCostMode.value = mode
                // The entered value no longer fits the new mode
                generalCostValue.value = ""
            }
        )
    }
}

/** Whether the general cost is a fixed amount (元) or a share of the amount (%). */
@Composable
internal fun CostModeSelector(
    mode: CostMode,
    onModeChange: (CostMode) -> Unit,
) {
    ProjectRowFrame(label = "成本方式") {
        Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
            // A chip shows as selected only while mode equals its own value. Clicking the chip
            // that is already selected still calls onModeChange, and in ProjectGeneralCostModeRow
            // that call clears the value again.
            FilterChip(
                selected = mode == CostMode.Amount,
                onClick = { onModeChange(CostMode.Amount) },
                label = { Text("固定金额") },
            )
            FilterChip(
                selected = mode == CostMode.Rate,
                onClick = { onModeChange(CostMode.Rate) },
                label = { Text("按比例") },
            )
        }
    }
}
