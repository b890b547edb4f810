/*
 * Renders the historical profit accounting section inside a constraint-aware box: a heading, a pie
 * and legend for the profit composition (or an empty-state caption), two grids of metric tiles, a
 * mode selector and a yearly line chart. The available width and the font scale decide between a
 * stacked and a side-by-side pie layout, and also set the tile column count. The shared modeState
 * is written by the selector and read by the chart, so one change swaps the chart's title, footer,
 * series, formatter, tag and animation key together.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag

/**
 * All figures arrive precomputed; this class only formats them with annualMoney and annualRatio
 * and does no arithmetic of its own.
 */
internal class HistoricalProfitCardBoxContent(
    private val presentation: HistoricalStatisticsPresentation,
    private val expectedIncome: Double,
    private val totalCost: Double,
    private val costRatio: Double,
    private val takeHomeRatio: Double,
    private val rebate: Double,
    private val commission: Double,
    private val other: Double,
    private val modeState: MutableState<HistoricalProfitMode>,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
    private val colors: List<Color>,
) {
    /**
     * Must be called with the scope of an enclosing BoxWithConstraints, because the layout choices
     * read maxWidth from that scope.
     */
    @Composable
    fun invoke(boxScope: BoxWithConstraintsScope) {
        with(boxScope) {
            // Both layout helpers receive the font scale along with the width, so enlarged text
            // can change the layout as well as a narrow width.
            val fontScale = LocalDensity.current.fontScale
            val adaptiveLayout = annualUsesAdaptiveLayout(maxWidth, fontScale)
            val metricColumns = statisticsMetricColumnCount(maxWidth, fontScale)
            Column(Modifier.fillMaxWidth()) {
                Text("利润核算", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle)
                Spacer(Modifier.height(SmjAppSpacing.space16))
                // An empty composition replaces only the pie and legend; the tiles, selector and
                // chart below still render.
                if (presentation.profitComposition.isEmpty()) {
                    Text("暂无利润数据", Modifier.testTag("historical_profit_empty"), color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
                } else if (adaptiveLayout) {
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16), horizontalAlignment = Alignment.CenterHorizontally) {
                        HistoricalProfitPie(composition = presentation.profitComposition, colors = colors)
                        HistoricalProfitLegend(segments = presentation.profitComposition, colors = colors, modifier = Modifier.fillMaxWidth())
                    }
                } else {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space20), verticalAlignment = Alignment.CenterVertically) {
                        HistoricalProfitPie(composition = presentation.profitComposition, colors = colors)
                        // In the Row, weight(1f) gives the legend whatever width the pie leaves
                        // over, whereas the stacked branch lets it fill the full width.
                        HistoricalProfitLegend(segments = presentation.profitComposition, colors = colors, modifier = Modifier.weight(1f))
                    }
                }
                Spacer(Modifier.height(SmjAppSpacing.space20))
                // Both grids use the same metricColumns, so their tiles line up column for column.
                HistoricalMetricGrid(listOf(
                    HistoricalMetricTileSpec("预计总收入", annualMoney(expectedIncome), "expected_income", SmjAppColors.actionPrimary),
                    HistoricalMetricTileSpec("总成本", annualMoney(totalCost) + "\n占比 " + annualRatio(costRatio), "total_cost"),
                    HistoricalMetricTileSpec("预计到手比例", annualRatio(takeHomeRatio), "take_home_ratio"),
                ), metricColumns)
                Spacer(Modifier.height(SmjAppSpacing.space8))
                HistoricalMetricGrid(listOf(
                    HistoricalMetricTileSpec("返点", annualMoney(rebate), "rebate"),
                    HistoricalMetricTileSpec("平台抽佣", annualMoney(commission), "commission"),
                    HistoricalMetricTileSpec("其他成本", annualMoney(other), "other_cost"),
                ), metricColumns)
                Spacer(Modifier.height(SmjAppSpacing.space20))
                // The callback writes straight into modeState; because this composition reads
                // modeState.value, the write recomposes the chart with the other branch.
                HistoricalProfitModeSelector(modeState.value) { modeState.value = it }
                Spacer(Modifier.height(SmjAppSpacing.space16))
                // Any mode other than Profit falls through to the profit-rate branch of every
                // argument below.
                val profitMode = modeState.value == HistoricalProfitMode.Profit
                // Each mode passes its own animationKey, so the two series keep separate entries
                // in animationRegistry.
                HistoricalYearLineChart(
                    title = if (profitMode) "每年预计利润" else "每年预计利润率",
                    footer = if (profitMode) "预计收入扣除全部成本" else "预计利润 ÷ 预计收入",
                    series = if (profitMode) presentation.profitTrend else presentation.profitRateTrend,
                    valueFormatter = if (profitMode) ::annualMoney else ::annualRatio,
                    chartTag = if (profitMode) "profit" else "profit_rate",
                    animationKey = if (profitMode) "history:profit" else "history:profit_rate",
                    startAnimations = startAnimations,
                    animationRegistry = animationRegistry,
                )
            }
        }
    }
}
