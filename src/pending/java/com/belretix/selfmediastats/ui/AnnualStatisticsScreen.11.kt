package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Annual comparison line chart: draws the current and previous year series with their
// legends, axis labels and the tooltip of the selected month.
@Composable
private fun AnnualComparisonLineChart(
    title: String,
    subtitle: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTestTag: String,
    revealKey: Any? = null,
    animate: Boolean = false,
    animationRegistry: AnnualAnimationRegistry? = null,
) {
    val geometry = remember(series) { annualChartGeometry(series) }
    // Only as many values as there are month keys are summed, so a value list longer than the
    // month keys never inflates the total.
    val currentTotal = remember(series.current, series.monthKeys) {
        annualChartSum(series.current.take(series.monthKeys.size))
    }
    val previousTotal = remember(series.previous, series.monthKeys) {
        annualChartSum(series.previous.take(series.monthKeys.size))
    }
    // Without a reveal key the chart is shown fully drawn.
    val revealProgress = if (revealKey == null) {
        1f
    } else {
        rememberAnnualChartRevealProgress(
            revealKey = revealKey,
            animate = animate,
            registry = checkNotNull(animationRegistry),
        )
    }
    // The legend totals follow the reveal progress, while the accessibility description below
    // always reports the full totals.
    val visibleCurrentTotal = annualAnimatedValue(currentTotal, revealProgress)
    val visiblePreviousTotal = annualAnimatedValue(previousTotal, revealProgress)
    val chartDescription = remember(title, series, currentTotal, previousTotal) {
        buildString {
            append("${title}趋势，本年 ${valueFormatter(currentTotal)}")
            if (series.previousAvailable) {
                append("，去年同期 ${valueFormatter(previousTotal)}")
            } else {
                append("，暂无去年数据")
            }
            series.monthKeys.indices.forEach { index ->
                append("；${annualChartTooltip(series, index, valueFormatter)}")
            }
        }
    }
    // -1 means no month is selected. Keying on series clears the selection whenever the data
    // changes.
    var selectedMonthIndex by remember(series) { mutableIntStateOf(-1) }

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        val fontScale = density.fontScale
        val adaptiveLayout = annualUsesAdaptiveLayout(
            maxWidth = maxWidth,
            fontScale = fontScale,
        )
        val staggeredLabels = statisticsUsesStaggeredAxis(
            maxWidth = maxWidth,
            fontScale = fontScale,
        )
        Column(Modifier.fillMaxWidth()) {
            Text(
                text = title,
                style = SmjAppTextStyles.cardTitle,
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.semiBold,
            )
            Text(
                text = subtitle,
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
            )
            Spacer(Modifier.height(SmjAppSpacing.space12))
            // The adaptive layout stacks the two legends vertically instead of placing them side
            // by side.
            if (adaptiveLayout) {
                Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
                    AnnualCurrentLegend(valueFormatter, visibleCurrentTotal, chartTestTag)
                    AnnualPreviousLegend(series, valueFormatter, visiblePreviousTotal, chartTestTag)
                }
            } else {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AnnualCurrentLegend(valueFormatter, visibleCurrentTotal, chartTestTag)
                    AnnualPreviousLegend(series, valueFormatter, visiblePreviousTotal, chartTestTag)
                }
            }
            Spacer(Modifier.height(SmjAppSpacing.space12))
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.statisticsChartHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                Canvas(
                    Modifier
                        .matchParentSize()
                        .testTag("annual_chart:$chartTestTag")
                        .semantics(mergeDescendants = false) {
                            contentDescription = chartDescription
                            stateDescription =
                                "绘制进度 ${(revealProgress * 100).roundToInt()}%"
                        },
                ) {
                    val left = 8.dp.toPx()
                    val right = size.width - 8.dp.toPx()
                    val top = 8.dp.toPx()
                    // The bottom margin is larger than the top one, so the baseline sits 18dp
                    // above the canvas edge.
                    val bottom = size.height - 18.dp.toPx()
                    // Clamping to 1px keeps gridlines and points in order when the canvas is
                    // smaller than its margins.
                    val width = (right - left).coerceAtLeast(1f)
                    val height = (bottom - top).coerceAtLeast(1f)
                    // Four lines at 0, 1/3, 2/3 and 1 of the height. With top 8 and height 300
                    // they fall at y 8, 108, 208 and 308.
                    repeat(4) { index ->
                        val y = top + height * index / 3f
                        drawLine(
                            color = SmjAppColors.borderSubtle,
                            start = Offset(left, y),
                            end = Offset(right, y),
                            strokeWidth = 1.dp.toPx(),
                        )
                    }
                    val previousPoints = geometry.previous.chartOffsets(left, width, bottom, height)
                    val currentPoints = geometry.current.chartOffsets(left, width, bottom, height)
                    // With left 8, width 300 and progress 0.5, the clip ends at x 158. The clamp
                    // keeps progress outside 0..1 from drawing past either edge.
                    val revealRight = left + width * revealProgress.coerceIn(0f, 1f)
                    clipRect(
                        left = left,
                        top = top,
                        right = revealRight,
                        bottom = bottom + 2.dp.toPx(),
                        clipOp = ClipOp.Intersect,
                    ) {
                        // A path needs at least two points. A single point is still drawn as a
                        // marker below.
                        if (series.previousAvailable && previousPoints.size > 1) {
                            drawPath(
                                path = annualSmoothPath(previousPoints),
                                color = SmjAppColors.textTertiary,
                                style = Stroke(
                                    width = 2.dp.toPx(),
                                    cap = StrokeCap.Round,
                                    pathEffect = PathEffect.dashPathEffect(
                                        floatArrayOf(6.dp.toPx(), 5.dp.toPx()),
                                        0f,
                                    ),
                                ),
                            )
                        }
                        // A surface-filled circle is drawn first and then an outline, so each
                        // marker hides the dashed line behind it.
                        if (series.previousAvailable) {
                            previousPoints.forEach { point ->
                                drawCircle(
                                    SmjAppColors.backgroundSurface,
                                    radius= 4.dp.toPx(),
                                    center = point
                                )
                                drawCircle(
                                    SmjAppColors.textTertiary,
                                    radius = 4.dp.toPx(),
                                    center = point,
                                    style = Stroke(width = 1.5f.dp.toPx()),
                                )
                            }
                        }
                        if (currentPoints.size > 1) {
                            // Closing from the last point down to the baseline and back to the
                            // first point turns the curve into the area under it.
                            val fillPath = annualSmoothPath(currentPoints).apply {
                                lineTo(currentPoints.last().x, bottom)
                                lineTo(currentPoints.first().x, bottom)
                                close()
                            }
                            drawPath(
                                path = fillPath,
                                brush = Brush.verticalGradient(
                                    colors = listOf(
                                        SmjAppColors.actionPrimary.copy(alpha = 0.24f),
                                        Color.Transparent,
                                    ),
                                    startY = top,
                                    endY = bottom,
                                ),
                            )
                            // The line is drawn after the gradient fill so it sits on top of it.
                            drawPath(
                                path = annualSmoothPath(currentPoints),
                                color = SmjAppColors.actionPrimary,
                                style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round),
                            )
                        }
                        // Current-year markers are drawn last so they overlap the previous-year
                        // series. Each one is a solid dot with a thin surface-colored ring.
                        currentPoints.forEach { point ->
                            drawCircle(
                                SmjAppColors.actionPrimary,
                                radius =  4.dp.toPx(),
                                center =  point
                            )
                            drawCircle(
                                SmjAppColors.backgroundSurface,
                                radius = 4.dp.toPx(),
                                center = point,
                                style = Stroke(width = 1.dp.toPx()),
                            )
                        }
                    }
                }
                BoxWithConstraints(
                    Modifier
                        .matchParentSize()
                        .pointerInput(series.monthKeys) {
                            annualTooltipInput(series, density, selectedMonthIndex) { selectedMonthIndex = it }
                        },
                ) {
                    annualTooltipOverlay(series, chartTestTag, valueFormatter, selectedMonthIndex)
                }
            }
            StatisticsChartAxisLabels(
                labels = series.monthKeys.mapIndexed { index, monthKey ->
                    "${monthKey.substringAfterLast('-').toIntOrNull() ?: index + 1}月"
                },
                staggered = staggeredLabels,
                testTag = "annual_chart_axis:$chartTestTag",
            )
            // The tooltip text appears only for a valid selection, so -1 hides it.
            if (selectedMonthIndex in series.monthKeys.indices) {
                Spacer(Modifier.height(SmjAppSpacing.space8))
                Text(
                    text = annualChartTooltip(series, selectedMonthIndex, valueFormatter),
                    modifier = Modifier.testTag("annual_chart_tooltip:$chartTestTag"),
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textPrimary,
                    fontWeight = OemFontWeights.medium,
                )
            }
        }
    }
}

/**
 * xFraction spans the plot width from left. yRatio rises from the baseline, where 0 lands on
 * bottom and 1 on bottom - height. For example, left 8, width 300 and xFraction 0.5 give x 158,
 * and bottom 200, height 180 and yRatio 0.25 give y 155.
 */
private fun List<AnnualChartPoint>.chartOffsets(
    left: Float,
    width: Float,
    bottom: Float,
    height: Float,
): List<Offset> = map { point ->
    Offset(left + width * point.xFraction, bottom - height * point.yRatio)
}
