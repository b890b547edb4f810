/*
 * Builds the historical-overview card from values computed elsewhere, inside a BoxWithConstraints
 * whose scope supplies the available width. Width and the system font scale together decide
 * whether the two headline money figures are stacked or shown side by side. Below them, a pair of
 * tiles shows the order count and the average annual receipt, and a per-year receipt line chart
 * follows. The animation flag and registry are not used here; they are handed straight to the
 * chart.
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
import androidx.compose.ui.platform.LocalDensity

/**
 * Holds only ready-made values; the averageReceipt it gets is shown as is and is not recomputed
 * from receipt and dataYearCount here. Being an operator invoke, an instance is called like a
 * composable function with the constraints scope.
 */
internal class HistoricalOverviewCardContent(
    private val totalOrders: Int,
    private val averageReceipt: Double,
    private val presentation: HistoricalStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
    private val receipt: Double,
    private val orderAmount: Double
) {

    @Composable
    operator fun invoke(adaptiveScope: BoxWithConstraintsScope) {
        // Font scale is read so that large user text sizes can force the stacked layout even at
        // widths that would otherwise fit two columns.
        val fontScale = LocalDensity.current.fontScale
        // Reading maxWidth from the constraints scope ties this choice to the incoming
        // constraints, so a width change can switch layouts.
        val useVerticalLayout = annualUsesAdaptiveLayout(adaptiveScope.maxWidth, fontScale)
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "历史概览",
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.sectionTitle
            )
            Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
            // The adaptive layout stacks the headline metrics instead of placing them side by side.
            if (useVerticalLayout) {
                Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)) {
                    // The keys match those in the side-by-side branch, so each metric keeps the
                    // same tag whichever layout is chosen.
                    HistoricalHeadlineMetric(
                        title = "实际总收入",
                        value = annualMoney(receipt),
                        key = "total_receipt",
                        emphasized = true,
                        note = "全部有效回款 · 覆盖 ${presentation.dataYearCount} 个有数据年份"
                    )
                    HistoricalHeadlineMetric(
                        title = "订单金额",
                        value = annualMoney(orderAmount),
                        key = "order_amount",
                        emphasized = false,
                        note = "全部历史确认订单原始金额"
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) on both metrics splits the row width evenly; it is used only in
                    // the Row branch, where weight acts horizontally.
                    HistoricalHeadlineMetric(
                        title = "实际总收入",
                        value = annualMoney(receipt),
                        key = "total_receipt",
                        emphasized = true,
                        modifier = Modifier.weight(1f),
                        note = "全部有效回款 · 覆盖 ${presentation.dataYearCount} 个有数据年份"
                    )
                    // End alignment pins the second figure to the right edge, mirroring the first
                    // on the left.
                    HistoricalHeadlineMetric(
                        title = "订单金额",
                        value = annualMoney(orderAmount),
                        key = "order_amount",
                        emphasized = false,
                        modifier = Modifier.weight(1f),
                        horizontal = Alignment.End,
                        note = "全部历史确认订单原始金额"
                    )
                }
            }
            Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
            // The order count is printed as a raw integer with a unit suffix, while the average
            // goes through the same annualMoney formatter as the headlines plus a per-year suffix.
            HistoricalOverviewMetricPair(
                listOf(
                    HistoricalMetricTileSpec(
                        label = "总订单数",
                        value = "$totalOrders 单",
                        metricTag = "total_orders",
                        helper = "全部历史确认订单"
                    ),
                    HistoricalMetricTileSpec(
                        label = "平均年度收入",
                        value = "${annualMoney(averageReceipt)}/年",
                        metricTag = "average_annual_receipt",
                        helper = "实际总收入 ÷ ${presentation.dataYearCount} 个有数据年份"
                    )
                )
            )
            Spacer(modifier = Modifier.height(SmjAppSpacing.space20))
            // Reusing annualMoney keeps chart labels formatted like the headline figures, and the
            // fixed animationKey names this chart to the shared registry.
            HistoricalYearLineChart(
                title = "每年收款",
                footer = "按实际到账年份汇总",
                series = presentation.receiptTrend,
                valueFormatter = ::annualMoney,
                chartTag = "receipt",
                animationKey = "history:receipt_chart",
                startAnimations = startAnimations,
                animationRegistry = animationRegistry
            )
        }
    }
}
