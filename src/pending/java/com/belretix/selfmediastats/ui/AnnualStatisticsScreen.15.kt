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

@Composable
internal fun AnnualHeadlineMetric(
    label: String,
    value: String,
    comparison: String,
    metricTag: String,
    emphasized: Boolean,
    modifier: Modifier = Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start
) {
    Column(
        modifier = modifier.testTag("annual_metric_tile:$metricTag"),
        horizontalAlignment = horizontalAlignment
    ) {
        Text(
            text = label,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.cardTitle
        )
        Text(
            text = value,
            modifier = Modifier.testTag("annual_metric_value:$metricTag"),
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold,
            style = if (emphasized) SmjAppTextStyles.metric else SmjAppTextStyles.sectionTitle
        )
        Text(
            text = comparison,
            modifier = if (emphasized) Modifier.testTag("annual_metric_comparison:$metricTag") else Modifier,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption
        )
    }
}

@Composable
private fun AnnualMetricTile(
    label: String,
    value: String,
    comparison: String?,
    metricTag: String,
    modifier: Modifier = Modifier,
    valueColor: Color = SmjAppColors.textPrimary
) {
    Surface(
        modifier = modifier
            .heightIn(min = SmjAppSizes.statisticsMetricTileMinHeight)
            .testTag("annual_metric_tile:$metricTag"),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSubtle
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = label,
                color = SmjAppColors.textSecondary,
                textAlign = TextAlign.Center,
                style = SmjAppTextStyles.caption
            )
            Text(
                text = value,
                modifier = Modifier.testTag("annual_metric_value:$metricTag"),
                color = valueColor,
                fontWeight = OemFontWeights.bold,
                textAlign = TextAlign.Center,
                style = SmjAppTextStyles.cardTitle
            )
            // A null comparison drops the line entirely, while an empty string still takes a Text
            // slot.
            comparison?.let {
                Text(
                    text = it,
                    color = SmjAppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = SmjAppTextStyles.micro
                )
            }
        }
    }
}

/**
 * These setters write straight into the passed state, so readers of that state recompose with the
 * new selection.
 */
internal fun annualBusinessCompositionCardLambda18(state: MutableState<AnnualBusinessMode>, mode: AnnualBusinessMode) {
    state.value = mode
}

internal fun annualDimensionAnalysisScreenLambda63(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun annualDimensionAnalysisScreenLambda67(state: MutableState<AnnualAnalysisMetric>, metric: AnnualAnalysisMetric) {
    state.value = metric
}

internal fun annualComparisonLineChartLambda109(state: MutableIntState, index: Int) {
    state.intValue = index
}
