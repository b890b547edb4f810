/*
 * Renders a titled list of annual month summaries inside a constraint-aware box, in either a
 * stacked or a single-line form. The box's maxWidth and the current font scale go to
 * annualUsesAdaptiveLayout once, so every row in one composition uses the same form. Each row
 * shows the month number, the receipt amount formatted by annualMoney, the confirmed order count
 * and an arrow. Tapping a row passes its monthKey to onMonthClick. An empty list shows a
 * placeholder caption instead of rows.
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
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxWithConstraintsScope.AnnualMonthsBoxContent(
    months: List<AnnualMonthSummary>,
    onMonthClick: (String) -> Unit,
) {
    // Read from LocalDensity so a larger system text size can switch the rows to the stacked form
    // even when the width alone would fit the single-line form.
    val fontScale = LocalDensity.current.fontScale
    val useAdaptiveMonthRows = annualUsesAdaptiveLayout(
        maxWidth = maxWidth,
        fontScale = fontScale,
    )
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "月份清单",
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.sectionTitle,
        )
        Spacer(Modifier.height(SmjAppSpacing.space12))
        // With no months, only the placeholder caption follows the heading and onMonthClick is
        // never invoked.
        if (months.isEmpty()) {
            Text(
                text = "暂无月份数据",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.caption,
            )
        } else {
            // The label number comes from the last '-' segment parsed as an integer, so a key
            // ending in "-03" yields 3 and the label reads 3月 rather than 03月.
            months.forEach { month ->
                // Falls back to the raw key when the part after the last '-' is not a number
                val monthNumber = month.monthKey.substringAfterLast('-').toIntOrNull()
                    ?: month.monthKey
                // Both forms share this modifier, and its order matters. heightIn comes before
                // padding, so the 56 dp minimum includes the padding. clickable also comes before
                // padding, so the whole padded area responds to taps. Tags and click callbacks are
                // keyed only by monthKey, so duplicate keys would give duplicate tags and
                // identical callbacks.
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .testTag("annual_month_row:${month.monthKey}")
                    .clickable { onMonthClick(month.monthKey) }
                    .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12)
                // Stacked form: a header line with the month label and arrow pushed to opposite
                // edges by SpaceBetween, then the amount and order count on lines of their own,
                // separated by space8.
                if (useAdaptiveMonthRows) {
                    Column(
                        modifier = rowModifier,
                        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "${monthNumber}月",
                                color = SmjAppColors.textPrimary,
                                style = SmjAppTextStyles.label,
                                fontWeight = OemFontWeights.medium,
                            )
                            Text(
                                text = "›",
                                modifier = Modifier.testTag("annual_month_arrow:${month.monthKey}"),
                                color = SmjAppColors.textTertiary,
                                style = SmjAppTextStyles.cardTitle,
                            )
                        }
                        // The receipt, order and arrow test tags are the same in both forms, so a
                        // test can find them by monthKey without knowing which form was chosen.
                        Text(
                            text = annualMoney(month.receiptAmount),
                            modifier = Modifier.testTag("annual_month_receipt:${month.monthKey}"),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.label,
                            fontWeight = OemFontWeights.semiBold,
                        )
                        Text(
                            text = "${month.confirmedOrderCount} 单",
                            modifier = Modifier.testTag("annual_month_orders:${month.monthKey}"),
                            color = SmjAppColors.textSecondary,
                            style = SmjAppTextStyles.caption,
                        )
                    }
                } else {
                    // Single-line form: weight(1f) lets the month label take all leftover width,
                    // so the amount, order count and arrow sit together at the trailing edge,
                    // separated by space12.
                    Row(
                        modifier = rowModifier,
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "${monthNumber}月",
                            modifier = Modifier.weight(1f),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.label,
                            fontWeight = OemFontWeights.medium,
                        )
                        Text(
                            text = annualMoney(month.receiptAmount),
                            modifier = Modifier.testTag("annual_month_receipt:${month.monthKey}"),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.label,
                            fontWeight = OemFontWeights.semiBold,
                        )
                        Text(
                            text = "${month.confirmedOrderCount} 单",
                            modifier = Modifier.testTag("annual_month_orders:${month.monthKey}"),
                            color = SmjAppColors.textSecondary,
                            style = SmjAppTextStyles.caption,
                        )
                        // The arrow comes last here, whereas in the stacked form it shares the
                        // header line with the month label.
                        Text(
                            text = "›",
                            modifier = Modifier.testTag("annual_month_arrow:${month.monthKey}"),
                            color = SmjAppColors.textTertiary,
                            style = SmjAppTextStyles.cardTitle,
                        )
                    }
                }
            }
        }
    }
}
