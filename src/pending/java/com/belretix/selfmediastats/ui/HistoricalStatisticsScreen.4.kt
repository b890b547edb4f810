package com.belretix.selfmediastats.ui

import androidx.compose.foundation.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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

@Composable
internal fun HistoricalProfitLegend(
    segments: List<AnnualStatisticsComposition>,
    colors: List<Color>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.Start,
    ) {
        // colors must not be empty, since the colour index is taken modulo colors.size and a zero
        // size throws ArithmeticException. An empty segments list draws an empty column.
        segments.forEachIndexed { index, segment ->
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .testTag("historical_profit_legend:${segment.name}"),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Colours repeat when there are more segments than colours.
                Box(
                    modifier =
                        Modifier
                            .size(SmjAppSpacing.space8)
                            .background(colors[index % colors.size], CircleShape),
                )
                // The weight lets the text take the width left after the fixed-size colour dot.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = segment.name,
                        color = SmjAppColors.textPrimary,
                        style = SmjAppTextStyles.caption,
                    )
                    Text(
                        text = "${annualMoney(segment.amount)} · ${annualRatio(segment.share)}",
                        color = SmjAppColors.textSecondary,
                        style = SmjAppTextStyles.micro,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HistoricalYearsCard(
    years: List<HistoricalYearSummary>,
    onYearClick: (String) -> Unit,
) {
    SmjSurfaceCard(
        modifier =
            Modifier
                .fillMaxWidth()
                .testTag("historical_years_card"),
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            val columnGap = SmjAppSpacing.space16
            // Below 360.dp each year row takes the full width, so the list becomes a single
            // column.
            val twoColumns = maxWidth >= 360.dp
            // Two columns plus one gap fill maxWidth exactly. With maxWidth 400.dp and a 16.dp
            // gap, each column is (400 - 16) / 2 = 192.dp, and 192 + 16 + 192 = 400.
            val columnWidth =
                if (twoColumns) {
                    (maxWidth - columnGap) / 2
                } else {
                    maxWidth
                }
            // Because fixed widths plus the spacedBy gap add up to maxWidth, FlowRow wraps after
            // every second year. A wider gap here than in columnWidth would push each row to one
            // item.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                itemVerticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(columnGap),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            ) {
                // Clickable comes before padding, so the vertical padding is part of the touch
                // area. The callback receives the year string, the same value used in the test
                // tag.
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
                        // The weight makes this group absorb the leftover width, which keeps
                        // profit and chevron at the row's right edge.
                        Row(
                            modifier = Modifier.weight(1f),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space6),
                        ) {
                            Text(
                                text = year.year,
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.bodyStrong,
                            )
                            Text(
                                text = "总收益 ${annualMoney(year.revenue)}",
                                color = SmjAppColors.textSecondary,
                                style = SmjAppTextStyles.micro,
                            )
                        }
                        Text(
                            text = annualMoney(year.profit),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.bodyStrong,
                        )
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
