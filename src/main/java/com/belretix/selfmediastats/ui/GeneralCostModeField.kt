/*
 * Lets the user pick a general cost mode, and each selection also resets the cost text in the
 * companion state to empty.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.data.CostMode

internal class GeneralCostModeField(
    private val generalCostMode: MutableState<CostMode>,
    private val generalCostValue: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        val currentMode = generalCostMode.value
        // Both states are keys, so replacing either state object rebuilds the callback instead of
        // leaving it writing to a stale one.
        val onSelect = remember(generalCostMode, generalCostValue) {
            { mode: CostMode ->
                generalCostMode.value = mode
                // switching the mode clears the entered cost
                generalCostValue.value = ""
            }
        }
        CostModeSelector(currentMode, onSelect)
    }
}
