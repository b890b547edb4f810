/*
 * Shows the repeat brand rate as bold label-style text in the businessAssist color, formatted by
 * formatMonthlyWholePercent and tagged "monthly_metric_value:repeat_brand_rate" so tests can find
 * it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

private class MonthlyBrandRepeatRateBadgeValue(
    private val repeatRate: Double,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = formatMonthlyWholePercent(repeatRate),
            modifier = Modifier.testTag("monthly_metric_value:repeat_brand_rate"),
            color = SmjAppColors.businessAssist,
            fontWeight = OemFontWeights.bold,
            style = SmjAppTextStyles.label,
        )
    }
}
