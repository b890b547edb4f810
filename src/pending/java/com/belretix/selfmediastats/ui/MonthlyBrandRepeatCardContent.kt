/*
 * Lays out the brand repeat summary card as one top-aligned column with fixed spacers between its
 * rows: a header with the cooperating brand count, top metrics for repeat brands and rate, a
 * segment bar, a legend of repeat and new brands, and a footer with the repeat order amount and
 * share. The animated values come in through the constructor and drive the text. The segment bar
 * reads its counts from presentation instead. A single compact flag, computed from the available
 * width and the font scale, is passed to the metrics, legend and footer.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class MonthlyBrandRepeatCardContent(
    private val fontScale: Float,
    private val animatedCurrentBrandCount: Int,
    private val animatedRepeatBrandCount: Int,
    private val animatedRepeatRate: Double,
    private val presentation: MonthlyStatisticsPresentation,
    private val animatedNewBrandCount: Int,
    private val animatedRepeatOrderAmount: Double,
    private val animatedRepeatOrderShare: Double,
) {
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // Compact when the box is narrower than 260 dp or text is scaled above 1.15; for example,
        // a 300 dp box at font scale 1.2 is compact, while 300 dp at 1.0 is not.
        val isCompact = boxWithConstraintsScope.maxWidth < 260.dp || fontScale > 1.15f
        val currentBrandCount = animatedCurrentBrandCount
        val repeatBrandCount = animatedRepeatBrandCount
        val repeatRate = animatedRepeatRate
        val newBrandCount = animatedNewBrandCount
        val repeatOrderAmount = animatedRepeatOrderAmount
        val repeatOrderShare = animatedRepeatOrderShare
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MonthlySummaryCardHeader(
                title = "\u54c1\u724c\u590d\u8d2d",
                trailingText = "\u672c\u6708\u5408\u4f5c $currentBrandCount \u4e2a\u54c1\u724c",
                trailingTextTag = "monthly_metric_value:cooperating_brands",
            )
            Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
            MonthlyBrandRepeatTopMetrics(
                repeatBrandCount = repeatBrandCount,
                repeatRate = repeatRate,
                isCompact = isCompact,
            )
            Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
            // Unlike the surrounding rows, the segments take their counts from presentation rather
            // than from the animated values.
            MonthlyBrandRepeatSegments(presentation.currentBrandCount, presentation.repeatBrandCount)
            Spacer(modifier = Modifier.height(SmjAppSpacing.space8))
            MonthlyBrandRepeatLegend(
                repeatBrandCount = repeatBrandCount,
                newBrandCount = newBrandCount,
                isCompact = isCompact,
            )
            Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
            MonthlyBrandRepeatFooter(
                repeatOrderAmount = repeatOrderAmount,
                repeatOrderShare = repeatOrderShare,
                isCompact = isCompact,
            )
        }
    }
}
