/*
 * Each function assigns its argument to the state holder it is given and does nothing else, so a
 * caller can bind it to a state that the caller owns.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import java.util.Locale

/**
 * These setters write straight into the passed state, so readers of that state recompose with the
 * new selection.
 */
internal fun annualBusinessCompositionCardLambda18(state: MutableState<AnnualBusinessMode>, mode: AnnualBusinessMode) {
    // The new mode replaces the previous selection outright. Nothing here toggles it or compares
    // it with the current value.
    state.value = mode
}

internal fun annualDimensionAnalysisScreenLambda63(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Like the two setters above, this one writes value, while the chart index setter below writes
 * intValue on a MutableIntState.
 */
internal fun annualDimensionAnalysisScreenLambda67(state: MutableState<AnnualAnalysisMetric>, metric: AnnualAnalysisMetric) {
    state.value = metric
}

/**
 * The index is stored without any check, so whoever reads the state must enforce any range limit.
 */
internal fun annualComparisonLineChartLambda109(state: MutableIntState, index: Int) {
    state.intValue = index
}
