package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
private fun AnnualProfitLegendRow(
    composition: AnnualStatisticsComposition,
    color: Color,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(SmjAppSpacing.space8)
                .background(color, CircleShape)
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = composition.name,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.caption
            )
            // Shows the amount and its share on one secondary line, separated by a middle dot.
            Text(
                text = "${annualMoney(composition.amount)} · ${annualRatio(composition.share)}",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.micro
            )
        }
    }
}

private fun annualProfitColors(): List<Color> = listOf(
    SmjAppColors.actionPrimary,
    SmjAppColors.stateWarning,
    SmjAppColors.businessAssist,
    SmjAppColors.stateNeutral
)

/**
 * Null, NaN and infinite inputs become 0.0, and negatives are raised to 0.0, so a chart never gets
 * a value below zero. For example, -5.0 gives 0.0.
 */
private fun annualChartValue(value: Double?): Double {
    val safeValue = value.takeUnless { it?.isInfinite() == true || it?.isNaN() == true } ?: 0.0
    return safeValue.coerceAtLeast(0.0)
}

/**
 * Each value is cleaned first, then a running total that overflows to infinity is held at
 * Double.MAX_VALUE, so the sum is never infinite or NaN. For example, MAX_VALUE + MAX_VALUE gives
 * MAX_VALUE.
 */
private fun annualChartSum(values: List<Double>): Double {
    return values.fold(0.0) { total, value ->
        (total + annualChartValue(value)).takeUnless { it.isInfinite() || it.isNaN() } ?: Double.MAX_VALUE
    }
}

@Composable
private fun AnnualMetricGrid(
    tiles: List<AnnualMetricTileSpec>,
    columns: Int
) {
    // Clamped to 1..3 because chunked throws on a size of 0 or less. A request for 5 columns gives
    // 3.
    val safeColumns = columns.coerceIn(1, 3)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)
    ) {
        tiles.chunked(safeColumns).forEach { rowTiles ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.Top
            ) {
                rowTiles.forEach { tile ->
                    AnnualMetricTile(
                        label = tile.label,
                        value = tile.value,
                        comparison = tile.comparison,
                        metricTag = tile.metricTag,
                        modifier = Modifier.weight(1f),
                        valueColor = tile.valueColor
                    )
                }
                // Pad the last row so its tiles keep the same width as the full rows.
                repeat(safeColumns - rowTiles.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
