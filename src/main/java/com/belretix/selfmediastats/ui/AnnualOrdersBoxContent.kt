/*
 * Renders the annual orders section as a title followed by two metric grids. The first grid shows
 * money figures and the second shows order counts. The caller passes raw amounts and counts, and
 * this function only formats them into tile specs. Money goes through annualMoney, and comparison
 * text comes from the presentation through annualComparisonText.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity

@Composable
internal fun BoxWithConstraintsScope.AnnualOrdersBoxContent(
    orderAmount: Double,
    presentation: AnnualStatisticsPresentation,
    expectedIncome: Double,
    averageExpectedIncome: Double,
    paidOrders: Int,
    completedOrders: Int,
    totalOrders: Int,
    fullyPaidOrders: Int,
) {
    // The column count depends on both the available width and the user's font scale, so larger
    // text can reduce the number of columns.
    val fontScale = LocalDensity.current.fontScale
    annualUsesAdaptiveLayout(maxWidth, fontScale)
    // This is computed once and passed to both grids so they lay out with the same number of
    // columns.
    val columnCount = statisticsMetricColumnCount(maxWidth, fontScale)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = "本年订单", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle)
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
        // Every money tile carries a comparison line taken from the matching presentation field;
        // the average tile appends a per-order suffix to the formatted amount.
        AnnualMetricGrid(
            items = listOf(
                AnnualMetricTileSpec(
                    label = "订单金额",
                    value = annualMoney(orderAmount),
                    deltaText = annualComparisonText(presentation.orderAmountComparison),
                    tag = "orders_order_amount",
                ),
                AnnualMetricTileSpec(
                    label = "预计收入",
                    value = annualMoney(expectedIncome),
                    deltaText = annualComparisonText(presentation.expectedIncomeComparison),
                    tag = "expected_income",
                    valueColor = SmjAppColors.actionPrimary,
                ),
                AnnualMetricTileSpec(
                    label = "平均收入",
                    value = "${annualMoney(averageExpectedIncome)}/单",
                    deltaText = annualComparisonText(presentation.averageExpectedIncomeComparison),
                    tag = "average_expected_income",
                ),
            ),
            columnCount = columnCount,
        )
        // The gap between the two grids is smaller than the gap below the title.
        Spacer(modifier = Modifier.height(SmjAppSpacing.space8))
        // The completed and fully paid tiles read as a fraction of totalOrders, for example 3 /
        // 10, and pass a null deltaText so they show no comparison.
        AnnualMetricGrid(
            items = listOf(
                AnnualMetricTileSpec(
                    label = "有费订单",
                    value = "$paidOrders 单",
                    deltaText = annualComparisonText(presentation.paidOrderCountComparison),
                    tag = "paid_orders",
                ),
                AnnualMetricTileSpec(label = "完成订单", value = "$completedOrders / $totalOrders 单", deltaText = null, tag = "completed_orders"),
                AnnualMetricTileSpec(label = "收款订单", value = "$fullyPaidOrders / $totalOrders 单", deltaText = null, tag = "fully_paid_orders"),
            ),
            columnCount = columnCount,
        )
    }
}
