package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 容器极窄或非有限值时统一钳制，避免 NaN、Inf 或反向边界进入 Canvas。
 */
internal fun historicalChartPlotLayout(
    width: Float,
    height: Float,
    horizontalInset: Float,
    topInset: Float,
    bottomInset: Float,
    markerRadius: Float,
    reveal: Float,
): HistoricalChartPlotLayout {
    // A NaN, infinite, zero or negative size becomes 0, and every bound below then collapses to 0.
    val safeWidth = width.takeIf { it.isFinite() && it > 0f } ?: 0f
    val safeHeight = height.takeIf { it.isFinite() && it > 0f } ?: 0f
    // Capped at half the width so the left and right insets never overlap.
    val safeHorizontalInset = horizontalInset
        .takeIf { it.isFinite() && it > 0f }
        ?.coerceAtMost(safeWidth / 2f) ?: 0f
    val safeTopInset = topInset
        .takeIf { it.isFinite() && it > 0f }
        ?.coerceAtMost(safeHeight) ?: 0f
    // Capped at the height left after the top inset, so the two insets together never exceed the
    // height.
    val safeBottomInset = bottomInset
        .takeIf { it.isFinite() && it > 0f }
        ?.coerceAtMost(safeHeight - safeTopInset) ?: 0f
    val safeMarkerRadius = markerRadius.takeIf { it.isFinite() && it > 0f } ?: 0f
    // NaN or infinite progress falls back to 0, which shows nothing, and any other value is
    // clamped to 0..1.
    val revealProgress = reveal.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0f
    // Keeps the right edge from passing the left inset, so the plot width is never negative.
    // Because the inset is already capped at half the width, this only matters at zero width.
    val rightX = (safeWidth - safeHorizontalInset).coerceAtLeast(safeHorizontalInset)
    // Keeps the bottom edge at or below the top edge, even when the insets fill the whole height.
    val bottomY = (safeHeight - safeBottomInset).coerceAtLeast(safeTopInset)
    // With no progress the reveal edge stays at 0. Otherwise it runs past the current point by the
    // marker radius so the leading marker is not cut off. Example: width 300, inset 20, radius 4,
    // reveal 0.5 gives rightX 280 and revealRight 20 + 260 × 0.5 + 4 = 154, capped at the width.
    val revealRight = if (revealProgress <= 0f) {
        0f
    } else {
        (safeHorizontalInset + (rightX - safeHorizontalInset) * revealProgress + safeMarkerRadius)
            .coerceIn(0f, safeWidth)
    }
    return HistoricalChartPlotLayout(
        safeHorizontalInset,
        rightX,
        safeTopInset,
        bottomY,
        safeMarkerRadius,
        0f,
        0f,
        revealRight,
        safeHeight,
    )
}

@Composable
fun HistoricalReportContent(
    presentation: HistoricalStatisticsPresentation,
    listState: LazyListState,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
    onBusinessSortClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit = { _, _ -> },
    onYearClick: (String) -> Unit,
    onDimensionDetailClick: (AnnualBusinessDimension, String) -> Unit = { _, _ -> },
) {
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("historical_report_list"),
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
    ) {
        // Stable item keys keep each section's scroll position and remembered state tied to that
        // section.
        item(key = "historical-overview") {
            HistoricalOverviewCard(presentation, startAnimations, animationRegistry)
        }
        item(key = "historical-orders") {
            HistoricalOrdersSection(presentation, startAnimations, animationRegistry)
        }
        item(key = "historical-order-count") {
            HistoricalOrderCountSection(
                presentation,
                startAnimations,
                animationRegistry,
            )
        }
        item(key = "historical-average-income") {
            HistoricalAverageIncomeSection(
                presentation,
                startAnimations,
                animationRegistry,
            )
        }
        item(key = "historical-profit") {
            HistoricalProfitSection(presentation, startAnimations, animationRegistry)
        }
        item(key = "historical-platform") {
            HistoricalPlatformSection(
                presentation,
                onBusinessSortClick,
            )
        }
        item(key = "historical-brand") {
            HistoricalBrandSection(
                presentation,
                onBusinessSortClick,
            )
        }
        item(key = "historical-years") {
            HistoricalYearsSection(
                presentation,
                onYearClick,
            )
        }
    }
}

@Composable
internal fun HistoricalOverviewCard(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    // Each count-up needs its own key so the registry tracks it separately. The orders 0–3
    // sequence the overview animations.
    val totalReceiptAmount = rememberAnnualCountUpValue(
        targetValue = presentation.totalReceiptAmount,
        key = "history:total_receipt",
        startAnimations = startAnimations,
        durationMillis = 650,
        animationOrder = 0,
        registry = animationRegistry,
    )
    val orderAmount = rememberAnnualCountUpValue(
        targetValue = presentation.orderAmount,
        key = "history:order_amount",
        startAnimations = startAnimations,
        durationMillis = 500,
        animationOrder = 1,
        registry = animationRegistry,
    )
    // This count-up uses the default duration of the integer variant.
    val totalOrderCount = rememberAnnualCountUpInt(
        targetValue = presentation.totalOrderCount,
        key = "history:total_orders",
        startAnimations = startAnimations,
        animationOrder = 2,
        registry = animationRegistry,
    )
    val averageReceipt = rememberAnnualCountUpValue(
        targetValue = presentation.averageAnnualReceipt,
        key = "history:average_annual_receipt",
        startAnimations = startAnimations,
        durationMillis = 500,
        animationOrder = 3,
        registry = animationRegistry,
    )

    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("historical_overview_card")) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Label, shown value and unit of each overview metric.
            val totalValues = listOf(
                Triple(
                    SmjAppStrings.StatisticsTotalReceipt.format(
                        totalReceiptAmount.formatSmjMoneyDecimal(),
                    ),
                    totalReceiptAmount.formatSmjMoneyDecimal(),
                    "",
                ),
                Triple(
                    SmjAppStrings.StatisticsTotalCycles.format(presentation.totalYearCount),
                    presentation.totalYearCount.toString(),
                    SmjAppStrings.StatisticsYearsUnit,
                ),
                Triple(
                    SmjAppStrings.StatisticsTotalOrders.format(totalOrderCount),
                    totalOrderCount.toString(),
                    "",
                ),
                Triple(
                    SmjAppStrings.StatisticsOrderAmount.format(
                        orderAmount.formatSmjMoneyDecimal(),
                    ),
                    orderAmount.formatSmjMoneyDecimal(),
                    "",
                ),
                Triple(
                    SmjAppStrings.StatisticsAverageAnnualReceipt.format(
                        averageReceipt.formatSmjMoneyDecimal(),
                    ),
                    averageReceipt.formatSmjMoneyDecimal(),
                    "",
                ),
            )
            // Narrow cards show one metric per row, wider ones two.
            val metricsPerRow = if (maxWidth < 360.dp) 1 else 2
            Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)) {
                // Five metrics at two per row give rows of 2, 2 and 1. The lone last metric takes
                // the full row width because of its weight.
                totalValues.chunked(metricsPerRow).forEach { rowValues ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    ) {
                        rowValues.forEach { (label, value, unit) ->
                            annualHistoryMetric(
                                label = label,
                                value = value,
                                unit = unit,
                                valueFontSize = 22.sp,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }
}
