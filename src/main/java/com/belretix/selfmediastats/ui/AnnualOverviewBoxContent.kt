/*
 * Renders the annual statistics card: two headline money metrics, a grid of three smaller metric
 * tiles, and a monthly receipt line chart. The class takes already computed totals and a
 * presentation object at construction. Its Content extension reads the enclosing box's maximum
 * width and the system font scale. From those it chooses a stacked or side-by-side headline layout
 * and sets the grid's column count. Every comparison caption comes from a presentation field
 * passed through annualComparisonText, and the chart's animation state goes through the shared
 * registry.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity

/**
 * Raw numbers are kept unformatted; money values are turned into text only when drawn, through
 * annualMoney.
 */
internal class AnnualOverviewBoxContent(

    private val totalOrders: Int,
    private val presentation: AnnualStatisticsPresentation,
    private val averageMonthlyReceipt: Double,
    private val confirmedOrderReceipt: Double,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
    private val annualReceipt: Double,
    private val orderAmount: Double,

) {

    /**
     * Content is an extension on BoxWithConstraintsScope, so maxWidth is the measured constraint
     * of the enclosing box and the method can only be called inside a BoxWithConstraints.
     */
    @Composable

    fun BoxWithConstraintsScope.Content() {

        // Font scale is read so that both layout decisions below depend on the user's text size as
        // well as on the available width.
        val fontScale = LocalDensity.current.fontScale
        val annualUsesAdaptiveLayout = annualUsesAdaptiveLayout(maxWidth, fontScale)
        // The same width and font scale inputs also set how many columns the tile grid below uses.
        val metricColumns = statisticsMetricColumnCount(maxWidth, fontScale)

        Column(modifier = Modifier.fillMaxWidth()) {
            // Adaptive layout stacks the headline metrics; otherwise they share one row.
            if (annualUsesAdaptiveLayout) {
                // In the stacked case the headline metrics get no weights and keep their default
                // value alignment.
                Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)) {
                    AnnualHeadlineMetric(
                        label = "本年收款",
                        value = annualMoney(annualReceipt),
                        comparison = annualComparisonText(presentation.receiptComparison),
                        comparisonTestTag = "annual_receipt",
                        highlight = true,
                    )
                    AnnualHeadlineMetric(
                        label = "订单金额",
                        value = annualMoney(orderAmount),
                        comparison = annualComparisonText(presentation.orderAmountComparison),
                        comparisonTestTag = "order_amount",
                        highlight = false,
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) on both metrics splits the row's width equally, so each takes
                    // half of what is left after the 16 spacing.
                    AnnualHeadlineMetric(
                        label = "本年收款",
                        value = annualMoney(annualReceipt),
                        comparison = annualComparisonText(presentation.receiptComparison),
                        comparisonTestTag = "annual_receipt",
                        highlight = true,
                        modifier = Modifier.weight(1f)
                    )
                    // Only in the row layout is this value aligned to the End edge, so the two
                    // figures sit at opposite sides of the row.
                    AnnualHeadlineMetric(
                        label = "订单金额",
                        value = annualMoney(orderAmount),
                        comparison = annualComparisonText(presentation.orderAmountComparison),
                        comparisonTestTag = "order_amount",
                        highlight = false,
                        valueAlignment = Alignment.End,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
            // Tile values are built inline. For example, totalOrders of 12 becomes "12 单", and the
            // average receipt gets "/月" appended after the annualMoney text.
            AnnualMetricGrid(
                items = listOf(
                    AnnualMetricTileSpec(
                        "总订单数",
                        "$totalOrders 单",
                        annualComparisonText(presentation.totalOrderCountComparison),
                        "total_orders",
                    ),
                    AnnualMetricTileSpec(
                        "平均每月收入",
                        annualMoney(averageMonthlyReceipt) + "/月",
                        annualComparisonText(presentation.averageMonthlyReceiptComparison),
                        "average_monthly_receipt",
                    ),
                    AnnualMetricTileSpec(
                        "本年订单收款",
                        annualMoney(confirmedOrderReceipt),
                        annualComparisonText(presentation.confirmedOrderReceiptComparison),
                        "confirmed_order_receipt",
                    ),
                ),
                columnCount = metricColumns
            )
            Spacer(modifier = Modifier.height(SmjAppSpacing.space20))
            // valueFormatter reuses annualMoney so chart amounts read like the headlines. The
            // animation key joins presentation.year with a fixed suffix, so a year Y gives
            // "Y:annual_receipt_chart" and each year has its own key in the registry.
            AnnualComparisonLineChart(
                title = "每月收款",
                subtitle = "实际到账金额与去年同期对比",
                series = presentation.receiptTrend,
                valueFormatter = ::annualMoney,
                chartTestTag = "annual_receipt",
                animationKey = "${presentation.year}:annual_receipt_chart",
                startAnimations = startAnimations,
                animationRegistry = animationRegistry,
            )
        }
    }

}
