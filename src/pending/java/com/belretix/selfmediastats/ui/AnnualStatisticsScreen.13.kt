package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
private fun AnnualProfitPie(
    composition: List<AnnualStatisticsComposition>,
    palette: List<Color>,
) {
    // The summary is rebuilt only when the composition changes. Screen readers read it in place of
    // the chart.
    val summary = remember(composition) {
        buildString {
            append("利润构成")
            composition.forEach { part ->
                append("；")
                append("${part.name} ${annualMoney(part.amount)} ${annualRatio(part.share)}")
            }
        }
    }
    Canvas(
        modifier = Modifier
            .size(SmjAppSizes.statisticsProfitPie)
            .testTag("annual_profit_pie")
            .semantics { contentDescription = summary },
    ) {
        // Slices start at the top and follow each other by their share of the full circle.
        var startAngle = -90f
        composition.forEachIndexed { index, part ->
            val sweep = (part.share.annualChartValue() * 360.0).toFloat().coerceIn(0f, 360f)
            drawArc(
                color = palette[index % palette.size],
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = true,
            )
            startAngle += sweep
        }
    }
}

@Composable
private fun AnnualProfitLegendList(
    composition: List<AnnualStatisticsComposition>,
    palette: List<Color>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        composition.forEachIndexed { index, part ->
            AnnualProfitLegendRow(
                composition = part,
                color = palette[index % palette.size],
                modifier = Modifier.testTag("annual_profit_legend:${part.name}"),
            )
        }
    }
}
