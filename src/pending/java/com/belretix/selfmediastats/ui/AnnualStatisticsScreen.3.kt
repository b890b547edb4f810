package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
private fun AnnualOrdersCard(
    presentation: AnnualStatisticsPresentation,
    animate: Boolean,
    registry: AnnualAnimationRegistry
) {
    // Keys carry the year, so each year's count-ups keep separate registry entries.
    val orderAmount = rememberAnnualCountUpValue(presentation.orderAmount, "${presentation.year}:orders_order_amount", animate, 500, 0, registry)
    val expectedIncome = rememberAnnualCountUpValue(presentation.expectedIncome, "${presentation.year}:expected_income", animate, 500, 1, registry)
    val averageExpectedIncome = rememberAnnualCountUpValue(presentation.averageExpectedIncome, "${presentation.year}:average_expected_income", animate, 500, 2, registry)
    val paidOrderCount = rememberAnnualCountUpInt(presentation.paidOrderCount, "${presentation.year}:paid_orders", animate, 3, registry)
    val completedOrderCount = rememberAnnualCountUpInt(presentation.completedOrderCount, "${presentation.year}:completed_orders", animate, 4, registry)
    val fullyPaidOrderCount = rememberAnnualCountUpInt(presentation.fullyPaidOrderCount, "${presentation.year}:fully_paid_orders", animate, 5, registry)
    val totalOrderCount = rememberAnnualCountUpInt(presentation.totalOrderCount, "${presentation.year}:orders_total", animate, 4, registry)
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("annual_orders_card")) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Arguments are positional and several share a type, so total count must stay before
            // fully paid count.
            AnnualOrdersCardContent(orderAmount, presentation, expectedIncome, averageExpectedIncome, paidOrderCount, completedOrderCount, totalOrderCount, fullyPaidOrderCount)
        }
    }
}

@Composable
fun AnnualBusinessCompositionCard(
    year: String,
    dimension: AnnualBusinessDimension,
    title: String,
    rows: List<AnnualBusinessBreakdownRow>,
    onViewAll: (StatisticsBusinessSort) -> Unit,
    subtitle: String? = null,
    testTag: String = "annual_business_card:${dimension.name}"
) {
    // The selected mode is saved separately for each year and dimension.
    val modeState = rememberSaveable(year, dimension.name) { mutableStateOf(AnnualBusinessMode.Income) }
    val mode by modeState
    val rowsForMode = remember(rows, mode) { annualBusinessRows(rows, mode) }
    // Only the first five rows are listed; onViewAll leads to the rest.
    val displayedRows = remember(rowsForMode) { rowsForMode.take(5) }
    // Slices come from the full row list, not the first five, so the pie covers every row even
    // when the list is cut short.
    val slices = remember(rows, mode) { annualBusinessPieSlices(rows, mode) }
    val slicePercentages = remember(slices) { annualBusinessPercentTenths(slices) }
    val colors = annualBusinessColors(dimension)
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag(testTag)) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The state object itself is passed so the content can switch the mode; because it is
            // saved per year and dimension, changing either starts from Income again.
            AnnualBusinessCompositionCardContent(subtitle, dimension, modeState, slices, displayedRows, title, onViewAll, slicePercentages, colors)
        }
    }
}
