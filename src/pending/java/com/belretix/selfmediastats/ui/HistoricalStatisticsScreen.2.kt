/*
 * Lays out historical statistics inside a surface card, and each layout adapts to the width the
 * card is given, read through BoxWithConstraints. The overview body builds five label/value/unit
 * metrics and shows them one or two to a row. The years card puts one tappable row per year into a
 * flowing grid and passes that row's year string to onYearClick. Both switch layouts at the same
 * 360dp breakpoint, and neither keeps any state between compositions.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Other versions of parts of HistoricalStatisticsScreen.kt, kept out of the build.

// Body of HistoricalOverviewCard read from SmjAppStrings, formatSmjMoneyDecimal, annualHistoryMetric and
// presentation.totalYearCount, which exist nowhere; the card draws HistoricalOverviewCardContent instead.
@Composable
private fun HistoricalOverviewCardOtherBody(
    presentation: HistoricalStatisticsPresentation,
    totalReceiptAmount: Double,
    orderAmount: Double,
    totalOrderCount: Int,
    averageReceipt: Double,
) {
    // The test tag lets UI tests find this card whatever its content.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("historical_overview_card")) {
        // BoxWithConstraints exposes maxWidth, so the one-or-two-per-row choice below follows the
        // space the card actually gets rather than the screen size.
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
            // Rows are stacked with a space16 gap, and that gap matches the gap between metrics
            // within a row.
            Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)) {
                // chunked splits the five metrics into rows; with two per row that gives rows of
                // 2, 2 and 1, while on a narrow card it gives five rows of 1.
                totalValues.chunked(metricsPerRow).forEach { rowValues ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    ) {
                        // Each Triple is unpacked into label, value and unit. Weight 1f splits the
                        // row evenly, so the last row's lone metric takes the full width.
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

// HistoricalYearsCard reading year.revenue and year.profit, which HistoricalYearSummary does not have;
// the card draws HistoricalYearsCardContent instead.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HistoricalYearsCard(
    years: List<HistoricalYearSummary>,
    onYearClick: (String) -> Unit,
) {
    // This card is tagged separately, so tests can find the years list apart from the overview.
    SmjSurfaceCard(
        modifier =
            Modifier
                .fillMaxWidth()
                .testTag("historical_years_card"),
    ) {
        // The measured maxWidth decides the column count and each column's fixed width.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The same gap is used for the width arithmetic and for the FlowRow's horizontal
            // spacing, so the columns fit exactly.
            val columnGap = SmjAppSpacing.space16
            // At exactly 360dp this gives two columns, the same switch point as the overview,
            // where widths under 360dp get one metric per row.
            val twoColumns = maxWidth >= 360.dp
            // Two columns of (maxWidth − gap)/2 plus one gap add up to maxWidth. For example, at
            // 400dp each column is (400 − gap)/2, so the FlowRow puts exactly two rows on each
            // line.
            val columnWidth =
                if (twoColumns) {
                    (maxWidth - columnGap) / 2
                } else {
                    // A single column takes the whole width, so the FlowRow wraps after every
                    // year.
                    maxWidth
                }
            // FlowRow wraps the fixed-width year rows onto new lines; with an odd year count the
            // last line holds one half-width row. An empty list leaves the card with no rows.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                itemVerticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(columnGap),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            ) {
                // Each year gets its own clickable row and a test tag built from its year string.
                years.forEach { year ->
                    Row(
                        modifier =
                            Modifier
                                .width(columnWidth)
                                .clickable { onYearClick(year.year) }
                                .padding(vertical = SmjAppSpacing.space6)
                                .testTag("historical_year:${year.year}"),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
                    ) {
                        // The weighted inner row takes whatever width is left, which pushes the
                        // amount and the chevron to the row's right edge.
                        Row(
                            modifier = Modifier.weight(1f),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space6),
                        ) {
                            // The year string is shown exactly as given, with no formatting.
                            Text(
                                text = year.year,
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.bodyStrong,
                            )
                            // The secondary line joins a literal prefix to the formatted amount,
                            // in the smaller micro style.
                            Text(
                                text = "总收益 ${annualMoney(year.revenue)}",
                                color = SmjAppColors.textSecondary,
                                style = SmjAppTextStyles.micro,
                            )
                        }
                        // The right-hand amount uses the primary colour and bold style, so it
                        // stands out from the secondary line.
                        Text(
                            text = annualMoney(year.profit),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.bodyStrong,
                        )
                        // The chevron is decorative, so it has no content description; the row's
                        // clickable handles the tap.
                        Icon(
                            imageVector = Icons.Filled.ChevronRight,
                            contentDescription = null,
                            tint = SmjAppColors.textSecondary,
                            modifier = Modifier.size(SmjAppSpacing.space16),
                        )
                    }
                }
            }
        }
    }
}
