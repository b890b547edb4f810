package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
private fun HistoricalProfitModeSelector(
    mode: HistoricalProfitMode,
    onModeChange: (HistoricalProfitMode) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.Top,
    ) {
        // One equal-width tab per enum entry. Any entry other than Profit gets the rate tag and
        // label.
        HistoricalProfitMode.entries.forEach { item ->
            val selected = item == mode
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = SmjAppSpacing.space48)
                    .testTag(
                        if (item == HistoricalProfitMode.Profit) "historical_profit_mode:profit"
                        else "historical_profit_mode:rate"
                    )
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { onModeChange(item) },
                    ),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSubtle,
                border = BorderStroke(
                    SmjAppSizes.borderHairline,
                    if (selected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle,
                ),
            ) {
                // Repeats the minimum height so the label is centered over the whole tab.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = SmjAppSpacing.space48),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (item == HistoricalProfitMode.Profit) "利润" else "利润率",
                        color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                        style = SmjAppTextStyles.label,
                        fontWeight = if (selected) OemFontWeights.semiBold else null,
                    )
                }
            }
        }
    }
}

@Composable
private fun HistoricalProfitPie(
    composition: List<AnnualStatisticsComposition>,
    colors: List<Color>,
) {
    // Rebuilt only when composition changes. Each item adds "；name amount ratio". An empty list
    // yields just "利润构成".
    val description = remember(composition) {
        "利润构成" + composition.joinToString(separator = "") {
            "；${it.name} ${annualMoney(it.amount)} ${annualRatio(it.share)}"
        }
    }
    Canvas(
        modifier = Modifier
            .size(SmjAppSizes.statisticsProfitPie)
            .testTag("historical_profit_pie")
            .semantics { contentDescription = description },
    ) {
        // Slices start at the top of the circle and run clockwise.
        var start = -90f
        composition.forEachIndexed { index, item ->
            val sweep = (item.share.safeHistoricalChartValue() * 360.0).toFloat().coerceIn(0f, 360f)
            drawArc(
                color = colors[index % colors.size],
                startAngle = start,
                sweepAngle = sweep,
                useCenter = true,
            )
            // The next slice starts where this one ended.
            start += sweep
        }
    }
}
