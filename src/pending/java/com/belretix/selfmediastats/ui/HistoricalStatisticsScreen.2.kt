package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlin.math.roundToInt

@Composable
private fun HistoricalOrdersCard(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    // This is the only counter here without delayMillis, and it takes sequence index 0.
    val totalOrders = rememberAnnualCountUpInt(
        target = presentation.totalOrderCount,
        key = "history:orders_total",
        startAnimations = startAnimations,
        animationSequenceIndex = 0,
        animationRegistry = animationRegistry
    )
    // Rounding happens after the count-up, so each animated frame is rounded and the card shows
    // whole orders. The 2.5 target ends as 3, because roundToInt rounds ties upward.
    val averageYearlyOrders = rememberAnnualCountUpValue(
        target = if (presentation.dataYearCount > 0) {
            // The guard keeps a zero year count from producing NaN, which roundToInt throws on.
            // With 10 orders over 4 years the target is 2.5.
            presentation.totalOrderCount.toDouble() / presentation.dataYearCount
        } else {
            0.0
        },
        key = "history:average_yearly_orders",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 1
    ).roundToInt()
    // Each counter needs its own "history:" key. Sequence indices restart at 0 in every card.
    val averageEstimatedIncome = rememberAnnualCountUpValue(
        target = presentation.averageExpectedIncome,
        key = "history:average_income",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 2
    )
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("historical_orders_card")
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth()
        ) {
            HistoricalOrdersCardBody(
                totalOrders = totalOrders,
                averageYearlyOrders = averageYearlyOrders,
                presentation = presentation,
                averageEstimatedIncome = averageEstimatedIncome
            )
        }
    }
}

@Composable
private fun HistoricalTrendCard(
    title: String,
    subtitle: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTag: String,
    animationKey: Any?,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    // The tag carries chartTag, so several trend cards on one screen stay distinguishable in
    // tests.
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("historical_chart_card:$chartTag")
    ) {
        HistoricalYearLineChart(
            title = title,
            subtitle = subtitle,
            series = series,
            valueFormatter = valueFormatter,
            chartTag = chartTag,
            animationKey = animationKey,
            startAnimations = startAnimations,
            animationRegistry = animationRegistry
        )
    }
}

@Composable
private fun HistoricalProfitCard(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    // Selected profit/cost view survives configuration changes.
    var mode by rememberSaveable { mutableStateOf(HistoricalProfitMode.Profit) }
    // Each summary figure below is animated separately from its presentation field and handed to
    // the body already animated.
    val expectedIncome = rememberAnnualCountUpValue(
        target = presentation.totalExpectedIncome,
        key = "history:expected_income",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 0
    )
    val totalCostAmount = rememberAnnualCountUpValue(
        target = presentation.totalCostAmount,
        key = "history:total_cost",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 1
    )
    // This shares sequence index 1 with the total cost, while every other counter in this card
    // takes its own index. Its key is still distinct.
    val totalCostRatio = rememberAnnualCountUpValue(
        target = presentation.totalCostRatio,
        key = "history:cost_ratio",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 1
    )
    val takeHomeRatio = rememberAnnualCountUpValue(
        target = presentation.expectedTakeHomeRatio,
        key = "history:take_home_ratio",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 2
    )
    val rebateAmount = rememberAnnualCountUpValue(
        target = presentation.rebateCostAmount,
        key = "history:rebate",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 3
    )
    val commissionAmount = rememberAnnualCountUpValue(
        target = presentation.commissionCostAmount,
        key = "history:commission",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 4
    )
    val otherCost = rememberAnnualCountUpValue(
        target = presentation.otherCostAmount,
        key = "history:other_cost",
        startAnimations = startAnimations,
        delayMillis = 500,
        animationRegistry = animationRegistry,
        animationSequenceIndex = 5
    )
    val summaryColors = historicalProfitColors()
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("historical_profit_card")
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The card owns the mode state, and the body reports a new selection through
            // onModeChange.
            HistoricalProfitCardBody(
                presentation = presentation,
                expectedIncome = expectedIncome,
                totalCostAmount = totalCostAmount,
                totalCostRatio = totalCostRatio,
                takeHomeRatio = takeHomeRatio,
                rebateAmount = rebateAmount,
                commissionAmount = commissionAmount,
                otherCost = otherCost,
                mode = mode,
                onModeChange = { mode = it },
                startAnimations = startAnimations,
                animationRegistry = animationRegistry,
                summaryColors = summaryColors
            )
        }
    }
}
