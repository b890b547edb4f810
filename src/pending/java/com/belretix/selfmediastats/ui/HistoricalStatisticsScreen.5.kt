package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

@Composable
private fun HistoricalYearLineChart(
    title: String,
    footer: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTag: String,
    revealKey: Any? = null,
    animate: Boolean = false,
    registry: AnnualAnimationRegistry? = null,
) {
    val geometry = remember(series) { annualChartGeometry(series) }
    // Without a reveal key the chart is drawn fully at once and no registry is needed. With a key,
    // the registry must be non-null or checkNotNull throws.
    val revealProgress = if (revealKey == null) {
        1f
    } else {
        rememberAnnualChartRevealProgress(
            revealKey = revealKey,
            animate = animate,
            checkNotNull(registry),
        )
    }
    // Only as many current values as there are year keys are summed, so any extra trailing values
    // never reach the total.
    val totalSum = safeHistoricalChartSum(series.current.take(series.monthKeys.size))
    val displayedTotal = annualAnimatedValue(totalSum, revealProgress)
    // The description uses the final total rather than the animated one, so it does not change
    // while the chart is revealed.
    val chartDescription = remember(title, series, valueFormatter) {
        buildString {
            append("$title趋势，历史合计 ${valueFormatter(totalSum)}")
            series.monthKeys.indices.forEach { index ->
                append("；${historicalChartTooltip(series, index, valueFormatter)}")
            }
        }
    }
    // -1 means nothing is selected. It resets whenever the series changes, so a stale index from
    // earlier data is never shown.
    var selectedIndex by remember(series) { mutableIntStateOf(-1) }

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            title,
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.semiBold,
            style = SmjAppTextStyles.cardTitle,
        )
        Text(
            text = footer,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
        )
        Spacer(Modifier.height(SmjAppSpacing.space12))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            Canvas(
                modifier = Modifier.size(
                    SmjAppSpacing.space24,
                    SmjAppSpacing.space4,
                ),
            ) {
                drawLine(
                    color = SmjAppColors.actionPrimary,
                    start = Offset(0f, size.height / 2f),
                    end = Offset(size.width, size.height / 2f),
                    strokeWidth = 2.dp.toPx(),
                )
            }
            Text(
                text = "历史合计 ${valueFormatter(displayedTotal)}",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.micro,
            )
        }
        Spacer(Modifier.height(SmjAppSpacing.space12))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(SmjAppSizes.statisticsChartHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(
                modifier = Modifier
                    .matchParentSize()
                    .testTag("historical_chart:$chartTag")
                    .semantics {
                        contentDescription = chartDescription
                        // Reports the reveal as a whole percent, for example 0.375 becomes 38%.
                        stateDescription =
                            "绘制进度 ${(revealProgress * 100f).roundToInt()}%"
                    },
            ) {
                drawHistoricalPlot(geometry, revealProgress)
            }
            val density = LocalDensity.current
            BoxWithConstraints(
                modifier = Modifier
                    .matchParentSize()
                    .pointerInput(series.monthKeys) {
                        detectTapGestures { offset ->
                            if (series.monthKeys.isNotEmpty()) {
                                // Map the tap's x position to the nearest year index.
                                val horizontalPadding = with(density) {
                                    SmjAppSpacing.space12.toPx()
                                }
                                // At least 1 px, so a canvas narrower than both paddings cannot
                                // divide by zero.
                                val plotWidth =
                                    (size.width - horizontalPadding * 2f).coerceAtLeast(1f)
                                val fraction = ((offset.x - horizontalPadding) / plotWidth)
                                    .coerceIn(0f, 1f)
                                // A single year always maps to 0. Otherwise, for example, 5 years
                                // (last index 4) and a tap at fraction 0.6 give 2.4, which rounds
                                // to index 2.
                                selectedIndex = if (series.monthKeys.size == 1) {
                                    0
                                } else {
                                    (fraction * series.monthKeys.lastIndex).roundToInt()
                                }
                            }
                        }
                    },
            ) {
                val targetSize = SmjAppSizes.touchTarget
                val horizontalPadding = SmjAppSpacing.space12
                val availableWidth =
                    (maxWidth - horizontalPadding * 2).coerceAtLeast(0.dp)
                val maxOffset = (maxWidth - targetSize).coerceAtLeast(0.dp)
                series.monthKeys.forEachIndexed { index, _ ->
                    val fraction = if (series.monthKeys.size <= 1) {
                        0.5f
                    } else {
                        index.toFloat() / series.monthKeys.lastIndex
                    }
                    // Centres the touch target on the point's x. The first and last targets can
                    // start before 0 or end past the edge, so the offset is clamped to keep the
                    // whole target inside the box.
                    val xOffset =
                        horizontalPadding + availableWidth * fraction - targetSize / 2f
                    Box(
                        modifier = Modifier
                            .offset(x = xOffset.coerceIn(0.dp, maxOffset))
                            .width(targetSize)
                            .fillMaxHeight()
                            .testTag("historical_chart_point:$chartTag:$index")
                            .semantics {
                                contentDescription =
                                    historicalChartTooltip(series, index, valueFormatter)
                                onClick(label = "查看 ${series.monthKeys[index]} 年数据") {
                                    selectedIndex = index
                                    true
                                }
                            },
                    )
                }
            }
        }
        HistoricalYearAxis(series.monthKeys, chartTag)
        val selected =
            selectedIndex.takeIf { it in series.monthKeys.indices } ?: return@Column
        Spacer(Modifier.height(SmjAppSpacing.space8))
        Text(
            text = historicalChartTooltip(series, selected, valueFormatter),
            modifier = Modifier.testTag("historical_chart_tooltip:$chartTag"),
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.medium,
            style = SmjAppTextStyles.caption,
        )
    }
}

private fun DrawScope.drawHistoricalPlot(geometry: AnnualChartGeometry, revealProgress: Float) {
    val layout = historicalChartPlotLayout(
        canvasWidth = size.width,
        canvasHeight = size.height,
        horizontalPaddingPx = SmjAppSpacing.space12.toPx(),
        topPaddingPx = SmjAppSpacing.space12.toPx(),
        bottomPaddingPx = SmjAppSpacing.space20.toPx(),
        baseMarkerRadiusPx = 4.dp.toPx(),
        revealProgress = revealProgress,
    )
    val left = layout.left
    val right = layout.right
    val top = layout.top
    val bottom = layout.bottom
    // Kept at least 1 px so point positions stay finite when the paddings use up the canvas.
    val width = (right - left).coerceAtLeast(1f)
    val height = (bottom - top).coerceAtLeast(1f)
    // Four grid lines: at the top, at one third, at two thirds and at the bottom of the plot.
    repeat(4) { row ->
        val y = top + height * row / 3f
        drawLine(
            color = SmjAppColors.borderSubtle,
            start = Offset(left, y),
            end = Offset(right, y),
            strokeWidth = 1.dp.toPx(),
        )
    }
    // y grows downward on the canvas, so a ratio of 0 sits on the bottom line and 1 on the top
    // line.
    val currentPoints = geometry.current.map { point ->
        Offset(
            x = left + point.xFraction * width,
            y = bottom - point.yRatio * height,
        )
    }

    // Everything inside is cut to the reveal rectangle, so line, fill and markers appear together
    // as progress grows.
    clipRect(
        left = layout.revealClipLeft,
        top = layout.revealClipTop,
        right = layout.revealClipRight,
        bottom = layout.revealClipBottom,
        clipOp = ClipOp.Intersect,
    ) {
        // A path needs at least two points. A single year draws only its marker.
        if (currentPoints.size > 1) {
            // The fill closes the curve down to the bottom line so the gradient covers the area
            // under it. The stroke below builds a fresh path because this one is extended.
            val fillPath = historicalSmoothPath(currentPoints).apply {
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
            drawPath(
                path = historicalSmoothPath(currentPoints),
                color = SmjAppColors.actionPrimary,
                style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round),
            )
        }
        currentPoints.forEach { point ->
            drawCircle(SmjAppColors.actionPrimary, layout.markerRadius, point)
            // A thin surface-coloured ring around each filled marker.
            drawCircle(
                color = SmjAppColors.backgroundSurface,
                radius = layout.markerRadius,
                center = point,
                style = Stroke(width = 1.dp.toPx()),
            )
        }
    }
}
