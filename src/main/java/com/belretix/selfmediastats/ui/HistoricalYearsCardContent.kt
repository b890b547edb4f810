/*
 * Renders a card body that lists one clickable entry per historical year, showing the year, its
 * receipt amount and its confirmed-order count, or a single placeholder line when there are no
 * years. The class is built with the summaries and a click callback, then invoked as a composable
 * inside a BoxWithConstraints so it can read the available width. Width and font scale together
 * pick one of two entry layouts, and that choice applies to every entry in the list. Clicking an
 * entry hands its year string back to the caller, which decides what happens next.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag

/**
 * Holds no state of its own. List order is display order, and a duplicate year yields two rows
 * with the same test tag that report the same year on click.
 */
class HistoricalYearsCardContent(
    private val years: List<HistoricalYearSummary>,
    private val onYearClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // maxWidth comes from the constraints the enclosing BoxWithConstraints received, so this
        // must be invoked from that scope's content lambda.
        val maxWidth = boxScope.maxWidth
        val density = LocalDensity.current
        // Both the width and the user's font scale are passed, so the layout choice can respond to
        // text size as well as width. The rule itself is in annualUsesAdaptiveLayout.
        val adaptive = annualUsesAdaptiveLayout(maxWidth, density.fontScale)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "年份清单",
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.sectionTitle
            )
            Text(
                text = "按实际收款与确认订单汇总 · 点击进入年度报告",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.caption
            )
            Spacer(Modifier.height(SmjAppSpacing.space12))
            // With an empty list only the placeholder is shown, and the column header is skipped
            // along with the rows.
            if (years.isEmpty()) {
                Text("暂无年份数据", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
            } else {
                Text(
                    text = "年份 / 实际收款 / 订单数",
                    modifier = Modifier.testTag("historical_years_header"),
                    color = SmjAppColors.textTertiary,
                    style = SmjAppTextStyles.micro
                )
                // Modifier order matters here. heightIn sets a minimum row height, and clickable
                // comes before padding so the padded area is part of the touch target and click
                // indication. The test tag ends with the summary's year string, so tests can find
                // each row.
                years.forEach { summary ->
                    val rowModifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = SmjAppSizes.listRowSingle)
                        .testTag("historical_year_row:${summary.year}")
                        .clickable { onYearClick(summary.year) }
                        .padding(vertical = SmjAppSpacing.space12, horizontal = SmjAppSpacing.space8)
                    // Adaptive layout stacks the year's figures in a column instead of a single row.
                    if (adaptive) {
                        Column(
                            modifier = rowModifier,
                            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)
                        ) {
                            // The year and the chevron share the top line, pushed to opposite
                            // edges by SpaceBetween, while the amount and count sit on lines
                            // below.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "${summary.year} 年",
                                    color = SmjAppColors.textPrimary,
                                    style = SmjAppTextStyles.label,
                                    fontWeight = OemFontWeights.medium
                                )
                                Text("›", color = SmjAppColors.textTertiary, style = SmjAppTextStyles.cardTitle)
                            }
                            // annualMoney turns the raw receiptAmount into display text. The
                            // single-row branch makes the same call, so both layouts show
                            // identical figures.
                            Text(
                                text = annualMoney(summary.receiptAmount),
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.label,
                                fontWeight = OemFontWeights.semiBold
                            )
                            Text(
                                text = "${summary.confirmedOrderCount} 单",
                                color = SmjAppColors.textSecondary,
                                style = SmjAppTextStyles.caption
                            )
                        }
                    } else {
                        // In the single-row form, spacedBy puts a fixed gap between the four texts
                        // instead of spreading them across the width.
                        Row(
                            modifier = rowModifier,
                            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the year all leftover width after the other texts
                            // are measured, which pushes the amount, count and chevron to the
                            // trailing edge.
                            Text(
                                text = "${summary.year} 年",
                                modifier = Modifier.weight(1f),
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.label,
                                fontWeight = OemFontWeights.medium
                            )
                            Text(
                                text = annualMoney(summary.receiptAmount),
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.label,
                                fontWeight = OemFontWeights.semiBold
                            )
                            Text(
                                text = "${summary.confirmedOrderCount} 单",
                                color = SmjAppColors.textSecondary,
                                style = SmjAppTextStyles.caption
                            )
                            // The chevron appears in both layouts. Only its position differs:
                            // trailing here, top-right in the stacked form.
                            Text("›", color = SmjAppColors.textTertiary, style = SmjAppTextStyles.cardTitle)
                        }
                    }
                }
            }
        }
    }
}
