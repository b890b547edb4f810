package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CostMode

/**
 * Both states are shared with ProjectGeneralCostValueRow, which reads the mode for its suffix and
 * validation.
 */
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
