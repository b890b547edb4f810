/*
 * Renders the cumulative orders card: a title, a caption, then a grid of three metric tiles for
 * total orders, average orders per year and average income per order. The class holds figures that
 * are already computed. It is invoked like a composable with the enclosing
 * BoxWithConstraintsScope, whose maxWidth, together with the current font scale, decides the
 * grid's column count. Nothing is calculated here beyond string formatting.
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

internal class HistoricalOrdersCardContent(
    private val totalOrders: Int,
    private val averageOrders: Int,
    private val presentation: HistoricalStatisticsPresentation,
    private val averageIncome: Double
) {
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        val fontScale = LocalDensity.current.fontScale
        // Both the available width and the user's font scale are read during composition, so a
        // change in either produces a fresh column count.
        val columnCount = statisticsMetricColumnCount(boxWithConstraintsScope.maxWidth, fontScale)

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "累计订单",
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.sectionTitle
            )
            Text(
                text = "按历史确认订单统计 · 平均值仅计有数据年份",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.caption
            )
            Spacer(Modifier.height(SmjAppSpacing.space12))
            // The second tile's helper only shows the division as text; for example, 30 orders
            // over 3 years reads beside the supplied averageOrders of 10. That average is not
            // recomputed here. Income is formatted with annualMoney plus a per-order suffix.
            HistoricalMetricGrid(
                items = listOf(
                    HistoricalMetricTileSpec(
                        label = "总订单数",
                        value = "$totalOrders 单",
                        helper = "含有费与置换",
                        metricTag = "orders_total"
                    ),
                    HistoricalMetricTileSpec(
                        label = "平均每年",
                        value = "$averageOrders 单/年",
                        helper = "$totalOrders 单 ÷ ${presentation.dataYearCount} 年",
                        metricTag = "average_yearly_orders"
                    ),
                    HistoricalMetricTileSpec(
                        label = "平均收入",
                        value = "${annualMoney(averageIncome)}/单",
                        helper = "预计收入 ÷ 非置换订单数",
                        metricTag = "average_income"
                    )
                ),
                columns = columnCount
            )
        }
    }
}
