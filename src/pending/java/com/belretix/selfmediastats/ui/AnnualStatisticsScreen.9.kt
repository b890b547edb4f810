/*
 * Draws one year's monthly figures as a line chart that can overlay a second series, and defines
 * the metric choices offered for it. AnnualComparisonLineChart turns an AnnualComparisonSeries
 * into an AnnualChartGeometry once per series. It then places points evenly by index, takes their
 * heights from the normalized values, draws the previous line beneath the current one, dots each
 * current point and labels only the highest and lowest current values. Month labels and the legend
 * are Compose Text children laid over the Canvas inside the same Box.
 */
package com.belretix.selfmediastats.ui

import android.graphics.Paint
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.R

internal enum class AnnualAnalysisMetric(val labelRes: Int) {
    Income(R.string.annual_analysis_metric_income),
    Orders(R.string.annual_analysis_metric_orders),
    AverageUnitPrice(R.string.annual_analysis_metric_average_unit_price);

    companion object {
        /**
         * Builds one segment option per entry, in declaration order; the label lambda resolves the
         * string resource only when it is called with a Context.
         */
        val options = entries.map { metric ->
            SmStatsSegmentOption(
                value = metric,
                label = { context -> context.getString(metric.labelRes) },
            )
        }
    }
}

/**
 * The current and previous lists are read by index in step with monthKeys, and null entries in
 * current are left out of the high/low ranking. previousAvailable decides both whether the second
 * line is drawn and whether the legend names both labels.
 */
internal data class AnnualComparisonSeries(
    val monthKeys: List<String>,
    val current: List<Double?>,
    val previous: List<Double?>,
    val previousAvailable: Boolean,
)

@Composable
internal fun AnnualComparisonLineChart(
    series: AnnualComparisonSeries,
    currentLabel: String,
    previousLabel: String,
    modifier: Modifier = Modifier,
) {
    /**
     * The geometry is recomputed only when series changes by data-class equality, not on every
     * recomposition.
     */
    val geometry = remember(series) { annualChartGeometry(series) }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(180.dp),
    ) {
        // A non-positive maximum or no months shows the empty-state text in place of the chart, so
        // the Canvas never runs with nothing to scale against.
        if (geometry.maxValue <= 0.0 || series.monthKeys.isEmpty()) {
            Text(
                text = stringResource(R.string.annual_business_trend_empty),
                style = SmjAppTextStyles.BodyMedium.copy(color = SmjAppColors.TextSecondary),
                modifier = Modifier
                    .align(Alignment.Center)
                    .testTag(SmTestTags.AnnualLineChartEmpty),
            )
        } else {
            val density = LocalDensity.current
            // Text sizes are converted to pixels here in composition because
            // android.graphics.Paint takes its textSize in pixels.
            val labelTextSizePx = with(density) { SmjAppTextStyles.BodySmall.fontSize.toPx() }
            val valueTextSizePx = with(density) { SmjAppTextStyles.LabelLarge.fontSize.toPx() }
            Canvas(modifier = Modifier.matchParentSize()) {
                val paddingStart = 16.dp.toPx()
                val paddingEnd = 16.dp.toPx()
                val paddingTop = 18.dp.toPx()
                val labelGap = 8.dp.toPx()
                // The plot takes 72% of the height, leaving the lower band for the month labels
                // aligned to the bottom of the Box.
                val plotHeight = size.height * 0.72f
                val plotRight = size.width - paddingEnd
                val plotWidth = (plotRight - paddingStart).coerceAtLeast(1f)
                val gridPaint = Paint().apply {
                    color = SmjAppColors.ChartGrid.toArgb()
                    strokeWidth = 1.dp.toPx()
                    style = Paint.Style.STROKE
                }
                val topY = paddingTop
                val bottomY = paddingTop + plotHeight
                // Only two guide lines are drawn, marking the top (normalized 1) and the bottom
                // (normalized 0) of the plot.
                drawIntoCanvas { canvas ->
                    canvas.nativeCanvas.drawLine(paddingStart, topY, plotRight, topY, gridPaint)
                    canvas.nativeCanvas.drawLine(paddingStart, bottomY, plotRight, bottomY, gridPaint)
                }

                // Spacing always follows the number of current points, even when drawing the
                // previous series. For example, with 12 points index 11 lands on plotRight, and a
                // single point sits at paddingStart.
                fun xFor(index: Int): Float {
                    if (geometry.currentPoints.size <= 1) return paddingStart
                    return paddingStart + plotWidth * index / (geometry.currentPoints.size - 1)
                }

                fun renderSeries(values: List<AnnualChartPoint>, color: Color, strokeWidth: Float) {
                    val path = Path()
                    values.forEachIndexed { index, point ->
                        val x = xFor(index)
                        // Maps normalizedValue 1 to topY and 0 to bottomY, so 0.5 lands halfway
                        // down the plot.
                        val y = paddingTop + plotHeight * (1f - point.normalizedValue)
                        if (index == 0) {
                            path.moveTo(x, y)
                        } else {
                            path.lineTo(x, y)
                        }
                    }
                    // strokeWidth is taken as dp, so the 3f passed for the current line draws 3 dp
                    // wide with round caps and joins.
                    drawPath(
                        path = path,
                        color = color,
                        style = Stroke(
                            width = strokeWidth.dp.toPx(),
                            cap = StrokeCap.Round,
                            join = StrokeJoin.Round,
                        ),
                    )
                }

                // The previous line is drawn first so the thicker current line paints over it
                // where they cross.
                if (series.previousAvailable) {
                    renderSeries(geometry.previousPoints, SmjAppColors.ChartTertiary, strokeWidth = 2f)
                }
                renderSeries(geometry.currentPoints, SmjAppColors.ChartPrimary, strokeWidth = 3f)

                val labelPaint = Paint().apply {
                    color = SmjAppColors.TextSecondary.toArgb()
                    this.textSize = labelTextSizePx
                    textAlign = Paint.Align.CENTER
                    isAntiAlias = true
                }
                val valuePaint = Paint().apply {
                    color = SmjAppColors.TextPrimary.toArgb()
                    this.textSize = valueTextSizePx
                    textAlign = Paint.Align.CENTER
                    isFakeBoldText = true
                    isAntiAlias = true
                }
                // Pairs each non-null current value with its index, highest first. For [5, null,
                // 2, 8] this gives (3,8),(0,5),(2,2), so index 3 is the top and index 2 the
                // lowest.
                val rankIndexes = series.current.mapIndexedNotNull { index, value ->
                    value?.let { index to it }
                }.sortedByDescending { it.second }
                val topRankIndex = rankIndexes.getOrNull(0)?.first
                // Dropping the first pair means a series with one non-null value gets only the top
                // label, not a second label on the same point.
                val lowestRankIndex = rankIndexes.drop(1).lastOrNull()?.first
                series.current.forEachIndexed { index, value ->
                    val point = geometry.currentPoints.getOrNull(index) ?: return@forEachIndexed
                    val cx = xFor(index)
                    val cy = paddingTop + plotHeight * (1f - point.normalizedValue)
                    drawCircle(color = SmjAppColors.ChartPrimary, radius = 4.dp.toPx(), center = Offset(cx, cy))
                    // The maximum is drawn bold above the dot, raised by labelGap; Align.CENTER
                    // centres the text on cx.
                    if (index == topRankIndex) {
                        drawIntoCanvas { canvas ->
                            canvas.nativeCanvas.drawText(
                                value.formatCount(),
                                cx,
                                cy - labelGap,
                                valuePaint,
                            )
                        }
                    }
                    // The minimum is drawn below the dot, 14 dp down, in the lighter secondary
                    // paint.
                    if (index == lowestRankIndex) {
                        drawIntoCanvas { canvas ->
                            canvas.nativeCanvas.drawText(
                                value.formatCount(),
                                cx,
                                cy + 14.dp.toPx(),
                                labelPaint,
                            )
                        }
                    }
                }
            }
            // Each label shows the text after the first '-', so "x-03" shows "03"; a key with no
            // '-' shows in full. The bias spreads labels from -1 to 1, so with 12 keys index 6
            // gets about 0.09.
            series.monthKeys.forEachIndexed { index, monthKey ->
                Text(
                    text = monthKey.substring(monthKey.indexOf('-') + 1),
                    style = SmjAppTextStyles.BodySmall.copy(color = SmjAppColors.TextSecondary),
                    maxLines = 1,
                    modifier = Modifier
                        .align(
                            BiasAlignment(
                                horizontalBias = if (series.monthKeys.size <= 1) -1f else -1f + 2f * index / series.monthKeys.lastIndex,
                                verticalBias = 1f,
                            ),
                        )
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                )
            }
            // The legend sits at the top end and joins both labels with " / " only when a previous
            // series is shown.
            Text(
                text = if (series.previousAvailable) "$currentLabel / $previousLabel" else currentLabel,
                style = SmjAppTextStyles.BodySmall.copy(color = SmjAppColors.TextTertiary),
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
            )
        }
    }
}

/**
 * normalizedValue is a height within the plot, with 0 at the bottom guide line and 1 at the top.
 */
internal data class AnnualChartPoint(
    val xRatio: Float,
    val normalizedValue: Float,
)

/**
 * A maxValue of zero or below makes the chart show its empty state. The size of currentPoints sets
 * the x spacing for both lines.
 */
internal data class AnnualChartGeometry(
    val maxValue: Double,
    val currentPoints: List<AnnualChartPoint>,
    val previousPoints: List<AnnualChartPoint>,
)
