/*
 * Renders the body of a monthly income composition card as a solid pie chart plus its legend. It
 * picks a stacked or side-by-side arrangement from the available width and the font scale. Both
 * arrangements hand the same slices and colors to the pie and the legend.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * fontScale is used only to choose the layout; the percent labels arrive preformatted and go
 * straight to the legend.
 */
@Composable
private fun MonthlyIncomeCompositionCardContent(
    fontScale: Float,
    slices: List<MonthlyStatisticsComposition>,
    segmentColors: List<Color>,
    accessibilityDescription: String,
    pieTestTag: String,
    legendPercentLabels: List<String>,
    cardTestTag: String,
) {
    // BoxWithConstraints exposes maxWidth from the incoming constraints, so the choice follows the
    // card's actual width rather than the screen's.
    BoxWithConstraints {
        // Narrow widths or large font scales stack the pie above the legend.
        val compactVertical = maxWidth < 280.dp || fontScale > 1.3f
        // Both comparisons are strict: 280dp at scale 1.3 gives the row, while 300dp at scale 1.5
        // gives the column.
        if (compactVertical) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
            ) {
                MonthlyIncomeSolidPie(
                    slices = slices,
                    segmentColors = segmentColors,
                    accessibilityDescription = accessibilityDescription,
                    testTag = pieTestTag,
                )
                // The legend tag swaps a trailing "_card" for "_legend", so "income_card" becomes
                // "income_legend", and a tag without that suffix just gets "_legend" appended.
                MonthlyIncomeCompositionLegend(
                    slices = slices,
                    segmentColors = segmentColors,
                    legendPercentLabels = legendPercentLabels,
                    stackVertically = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag(cardTestTag.removeSuffix("_card") + "_legend"),
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MonthlyIncomeSolidPie(
                    slices = slices,
                    segmentColors = segmentColors,
                    accessibilityDescription = accessibilityDescription,
                    testTag = pieTestTag,
                )
                // weight(1f) gives the legend whatever row width the pie leaves, keeping both on
                // one line.
                MonthlyIncomeCompositionLegend(
                    slices = slices,
                    segmentColors = segmentColors,
                    legendPercentLabels = legendPercentLabels,
                    stackVertically = false,
                    modifier = Modifier
                        .weight(1f)
                        .testTag(cardTestTag.removeSuffix("_card") + "_legend"),
                )
            }
        }
    }
}
