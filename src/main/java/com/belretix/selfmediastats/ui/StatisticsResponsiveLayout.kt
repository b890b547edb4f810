/*
 * Shrinks statistics screens laid out for a 390 dp reference width so they fit narrower screens,
 * and picks grid and axis-label arrangements from the width and font scale.
 * StatisticsReferenceWidthLayout turns the measured width into a scale factor. It then hands its
 * content a reduced LocalDensity and exposes the factor through LocalStatisticsContentScale, so
 * statisticsCompensatedInset can undo the scaling where needed. StatisticsChartAxisLabels draws
 * labels in equal-width slots, either in one row or split across two alternating rows.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

val StatisticsReferenceLayoutWidth = 390.dp

/**
 * Reads 1f outside StatisticsReferenceWidthLayout, meaning no scaling.
 */
val LocalStatisticsContentScale = staticCompositionLocalOf { 1f }

// Shrinks content proportionally below the reference width; never enlarges it.
fun statisticsContentScale(maxWidth: Dp): Float {
    // Unbounded constraints give an infinite maxWidth, so this yields 1f rather than an infinite
    // or zero scale. For example, 312 dp gives 312 / 390 = 0.8, while 500 dp is capped at 1.
    if (!maxWidth.value.isFinite() || maxWidth.value <= 0f) return 1f
    return (maxWidth / StatisticsReferenceLayoutWidth).coerceAtMost(1f)
}

/**
 * Dividing by the scale cancels the shrunken density: 16 dp at scale 0.8 becomes 20 dp, which
 * draws as 16 unscaled dp.
 */
fun statisticsCompensatedInset(inset: Dp, scale: Float): Dp =
    if (scale.isFinite() && scale > 0f) inset / scale else inset

fun statisticsMetricColumnCount(maxWidth: Dp, fontScale: Float): Int =
    when {
        // Either condition forces the smaller count: 400 dp with fontScale 1.2 gives 2 columns,
        // and 280 dp at fontScale 1.0 also gives 2.
        maxWidth <= 240.dp || fontScale >= 1.80f -> 1
        maxWidth < 300.dp || fontScale > 1.15f -> 2
        else -> 3
    }

fun statisticsUsesStaggeredAxis(maxWidth: Dp, fontScale: Float): Boolean =
    maxWidth < 300.dp || fontScale > 1.30f

@Composable
fun StatisticsReferenceWidthLayout(
    modifier: Modifier = Modifier.fillMaxSize(),
    content: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier = modifier) {
        val currentDensity = LocalDensity.current
        // maxWidth is measured in the incoming, unscaled density.
        val contentScale = statisticsContentScale(maxWidth)
        // fontScale is kept, but sp text still converts through the reduced density, so text
        // shrinks with the layout.
        val scaledDensity = remember(currentDensity.density, currentDensity.fontScale, contentScale) {
            Density(
                density = currentDensity.density * contentScale,
                fontScale = currentDensity.fontScale,
            )
        }
        CompositionLocalProvider(
            LocalDensity provides scaledDensity,
            LocalStatisticsContentScale provides contentScale,
        ) {
            content()
        }
    }
}

@Composable
fun StatisticsChartAxisLabels(
    labels: List<String>,
    stacked: Boolean,
    testTagPrefix: String,
) {
    if (labels.isEmpty()) return
    // With a parity, only labels whose index has that parity are drawn; null draws all of them.
    @Composable
    fun AxisLabelRow(parity: Int?) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            labels.forEachIndexed { index, label ->
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    // Skipped labels still leave their weighted Box, so each label keeps its
                    // column position in both rows.
                    if (parity == null || index % 2 == parity) {
                        Text(
                            modifier = Modifier.testTag("$testTagPrefix:$index"),
                            text = label,
                            color = SmjAppColors.textTertiary,
                            softWrap = false,
                            maxLines = 1,
                            style = SmjAppTextStyles.micro,
                        )
                    }
                }
            }
        }
    }
    // When stacked, even indices go in the first row and odd indices in the second, 2 dp apart.
    if (stacked) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            AxisLabelRow(parity = 0)
            AxisLabelRow(parity = 1)
        }
    } else {
        AxisLabelRow(parity = null)
    }
}
