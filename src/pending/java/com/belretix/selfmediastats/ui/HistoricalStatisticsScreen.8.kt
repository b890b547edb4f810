package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

@Composable
internal fun HistoricalHeadlineMetric(
    title: String,
    value: String,
    key: String,
    emphasized: Boolean,
    modifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    note: String? = null
) {
    Column(
        modifier = modifier.testTag("historical_metric_tile:$key"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontal
    ) {
        Text(
            text = title,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.cardTitle
        )
        Text(
            text = value,
            modifier = Modifier.testTag("historical_metric_value:$key"),
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold,
            style = if (emphasized) SmjAppTextStyles.metric else SmjAppTextStyles.sectionTitle
        )
        // A null note adds no line, but an empty string still adds an empty Text.
        note?.let {
            Text(
                text = it,
                color = SmjAppColors.textTertiary,
                textAlign = if (horizontal == Alignment.End) TextAlign.End else TextAlign.Start,
                style = SmjAppTextStyles.micro
            )
        }
    }
}

private fun historicalProfitColors(): List<Color> = listOf(
    SmjAppColors.actionPrimary,
    SmjAppColors.stateWarning,
    SmjAppColors.businessAssist,
    SmjAppColors.stateNeutral
)

// Null, NaN and infinite values count as zero; negatives are clamped to zero.
private fun safeHistoricalChartValue(value: Double?): Double =
    value?.takeUnless { it.isNaN() || it.isInfinite() }?.coerceAtLeast(0.0) ?: 0.0

// Sums the safe values, saturating at Double.MAX_VALUE instead of overflowing.
private fun Iterable<Double>.safeHistoricalChartSum(): Double =
    fold(0.0) { total, value ->
        val safeValue = safeHistoricalChartValue(value)
        // Checking against the remaining headroom keeps total + safeValue from reaching Infinity.
        // Once total is Double.MAX_VALUE the headroom is zero, so any positive value keeps the sum
        // there.
        if (safeValue > Double.MAX_VALUE - total) Double.MAX_VALUE else total + safeValue
    }
