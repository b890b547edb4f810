package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.R

@Suppress("LongParameterList")
@Composable
fun AnnualReportContent(
    presentation: AnnualStatisticsPresentation,
    listState: LazyListState,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
    onSortClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit = { _, _ -> },
    onMonthClick: (String) -> Unit,
    onDimensionClick: (AnnualBusinessDimension, String) -> Unit = { _, _ -> },
) {
    // Items render top to bottom in declaration order: overview, orders, the two trends, profit,
    // the platform and brand breakdowns, then months.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("annual_report_list"),
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
    ) {
        // Stable item keys let the list keep each card's position and state when the presentation
        // changes. Every key must stay unique within this list.
        item(key = "annual-overview") {
            AnnualOverviewCard(presentation, startAnimations, animationRegistry)
        }
        item(key = "annual-orders") {
            AnnualOrderCard(presentation, startAnimations, animationRegistry)
        }
        item(key = "annual-order-count-trend") {
            AnnualTrendCard(
                title = stringResource(R.string.annual_metric_monthly_order_trend_title),
                chartTitle = stringResource(R.string.annual_metric_monthly_order_trend_title),
                monthlyValues = presentation.orderCountTrend,
                totalValue = presentation.totalOrderCount,
                summaryValue = presentation.averageMonthlyOrderCount,
                formatter = { value -> stringResource(R.string.format_integer, value.toInt()) },
                startAnimations = startAnimations,
                animationKey = "${presentation.year}:order-count",
                animationRegistry = animationRegistry,
            )
        }
        item(key = "annual-average-income-trend") {
            AnnualTrendCard(
                title = stringResource(R.string.annual_metric_average_order_income_trend_title),
                chartTitle = stringResource(R.string.annual_metric_average_order_income_trend_title),
                monthlyValues = presentation.averageOrderIncomeTrend,
                totalValue = presentation.averageOrderIncome,
                summaryValue = presentation.averageOrderIncome,
                formatter = { value -> amountFormatter().format(value) },
                startAnimations = startAnimations,
                animationKey = "${presentation.year}:average-order-income",
                animationRegistry = animationRegistry,
            )
        }
        item(key = "annual-profit") {
            AnnualProfitCard(presentation, startAnimations, animationRegistry)
        }
        item(key = "annual-platform") {
            AnnualDimensionCard(
                title = stringResource(R.string.annual_metric_platform_breakdown_title),
                dimension = AnnualBusinessDimension.Platform,
                rows = presentation.businessDimensionRows(AnnualBusinessDimension.Platform),
                sort = presentation.dimensionSort(AnnualBusinessDimension.Platform),
                onSortClick = onSortClick,
            )
        }
        item(key = "annual-brand") {
            AnnualDimensionCard(
                title = stringResource(R.string.annual_metric_material_breakdown_title),
                dimension = AnnualBusinessDimension.Brand,
                rows = presentation.businessDimensionRows(AnnualBusinessDimension.Brand),
                sort = presentation.dimensionSort(AnnualBusinessDimension.Brand),
                onSortClick = onSortClick,
            )
        }
        item(key = "annual-months") {
            AnnualMonthsCard(presentation, onMonthClick)
        }
    }
}

@Composable
private fun AnnualOverviewCard(
    presentation: AnnualStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    // The last integer argument of the overview count-ups runs 0 to 4 in display order.
    val annualReceipt = rememberAnnualCountUpValue(
        presentation.annualReceiptAmount,
        "${presentation.year}:annual_receipt",
        startAnimations,
        650,
        0,
        animationRegistry,
    )
    val orderAmount = rememberAnnualCountUpValue(
        presentation.orderAmount,
        "${presentation.year}:overview_order_amount",
        startAnimations,
        500,
        1,
        animationRegistry,
    )
    val totalOrders = rememberAnnualCountUpInt(
        presentation.totalOrderCount,
        "${presentation.year}:overview_total_orders",
        startAnimations,
        2,
        animationRegistry,
    )
    val averageMonthlyReceipt = rememberAnnualCountUpValue(
        presentation.averageMonthlyReceipt,
        "${presentation.year}:average_monthly_receipt",
        startAnimations,
        500,
        3,
        animationRegistry,
    )
    val confirmedOrderReceipt = rememberAnnualCountUpValue(
        presentation.confirmedOrderReceiptAmount,
        "${presentation.year}:confirmed_order_receipt",
        startAnimations,
        500,
        4,
        animationRegistry,
    )
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_overview_card"),
    ) {
        // The value text size depends on the width available to the card, not on the screen width.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            @Suppress("MagicNumber")
            val bodySize = 13.sp
            @Suppress("MagicNumber")
            val valueSize = if (maxWidth < 360.dp) 16.sp else if (maxWidth > 400.dp) 19.sp else 17.sp
            AnnualOverviewCardDetails(
                bodySize = bodySize,
                valueSize = valueSize,
                totalOrders = totalOrders,
                presentation = presentation,
                averageMonthlyReceipt = averageMonthlyReceipt,
                confirmedOrderReceipt = confirmedOrderReceipt,
                dimmed = presentation.showLoadingPlaceholders,
                startAnimations = startAnimations,
                animationRegistry = animationRegistry,
                annualReceipt = annualReceipt,
                orderAmount = orderAmount,
            )
        }
    }
}
