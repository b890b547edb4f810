/*
 * Draws the annual profit section: a title, then either an empty-state caption or a pie chart with
 * its legend, followed by two grids of profit and cost figures. The layout is chosen from the
 * width of the enclosing BoxWithConstraints scope together with the user's font scale. In adaptive
 * mode the pie sits above the legend in a centred column; otherwise the pie and legend sit side by
 * side in a row. Whether anything beyond the caption appears depends only on the profit
 * composition list. The numeric arguments are only formatted here and never computed, so callers
 * must pass values that agree with that composition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag

@Composable
internal fun AnnualProfitCardContent(
    scope: BoxWithConstraintsScope,
    presentation: AnnualStatisticsPresentation,
    expectedProfit: Double,
    totalCost: Double,
    totalCostRatio: Double,
    takeHomeRatio: Double,
    rebateCost: Double,
    commissionCost: Double,
    otherCost: Double,
    colors: List<Color>
) {
    // Font scale is read because larger system text can change both layout decisions even when the
    // width stays the same.
    val fontScale = LocalDensity.current.fontScale
    // Both layout choices are computed once from the same width and font scale, and both metric
    // grids share the column count.
    val usesAdaptiveLayout = annualUsesAdaptiveLayout(scope.maxWidth, fontScale)
    val metricColumnCount = statisticsMetricColumnCount(scope.maxWidth, fontScale)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "利润核算",
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.sectionTitle
        )
        Spacer(Modifier.height(SmjAppSpacing.space16))
        // With an empty composition only this caption is shown, and the test tag lets UI tests
        // find it. The metric grids further down are skipped by the matching check.
        if (presentation.profitComposition.isEmpty()) {
            Text(
                text = "暂无利润数据",
                modifier = Modifier.testTag("annual_profit_empty"),
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.caption
            )
        } else if (usesAdaptiveLayout) {
            // Adaptive branch: the pie and legend are stacked and centred, and the legend spans
            // the full width.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AnnualProfitPie(presentation.profitComposition, colors)
                AnnualProfitLegendList(
                    composition = presentation.profitComposition,
                    palette = colors,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        } else {
            // Side-by-side branch: the legend's weight of 1f makes it take all the width left over
            // after the pie.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space20),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AnnualProfitPie(presentation.profitComposition, colors)
                AnnualProfitLegendList(
                    composition = presentation.profitComposition,
                    palette = colors,
                    modifier = Modifier.weight(1f)
                )
            }
        }
        // This repeats the emptiness check so that the metric tiles appear only together with a
        // chart.
        if (presentation.profitComposition.isNotEmpty()) {
            Spacer(Modifier.height(SmjAppSpacing.space20))
            // The headline figures come first. The total-cost tile puts the amount and its ratio
            // into one value joined by a newline, so that tile shows two lines.
            AnnualMetricGrid(
                items = listOf(
                    AnnualMetricTileSpec(
                        "预计利润",
                        annualMoney(expectedProfit),
                        tag = "expected_profit",
                        valueColor = SmjAppColors.actionPrimary
                    ),
                    AnnualMetricTileSpec(
                        "总成本",
                        "${annualMoney(totalCost)}\n占比 ${annualRatio(totalCostRatio)}",
                        tag = "total_cost"
                    ),
                    AnnualMetricTileSpec(
                        "预计到手比例",
                        annualRatio(takeHomeRatio),
                        tag = "take_home_ratio"
                    )
                ),
                columnCount = metricColumnCount
            )
            Spacer(Modifier.height(SmjAppSpacing.space8))
            // The three cost parts get their own grid, and each tile's tag identifies it for
            // tests.
            AnnualMetricGrid(
                items = listOf(
                    AnnualMetricTileSpec("返点", annualMoney(rebateCost), tag = "rebate_cost"),
                    AnnualMetricTileSpec(
                        "平台抽佣",
                        annualMoney(commissionCost),
                        tag = "commission_cost"
                    ),
                    AnnualMetricTileSpec("其他成本", annualMoney(otherCost), tag = "other_cost")
                ),
                columnCount = metricColumnCount
            )
        }
    }
}
