/*
 * Builds the historical statistics report as one lazy column of keyed cards. Most cards first turn
 * presentation figures into count-up values through rememberAnnualCountUpValue or
 * rememberAnnualCountUpInt, each with its own key in the shared AnnualAnimationRegistry. They then
 * pass those values to a content builder that runs inside BoxWithConstraints. The year line chart
 * turns the series into geometry, clamps its plot box with historicalChartPlotLayout, and clips
 * the drawing to a reveal edge that moves with progress. Taps and accessibility clicks set a
 * selected year index, which shows a tooltip under the axis. Chart values go through
 * safeHistoricalChartValue, so null, NaN, infinite and negative inputs count as zero.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * 容器极窄或非有限值时统一钳制，避免 NaN、Inf 或反向边界进入 Canvas。
 */
internal fun historicalChartPlotLayout(
    width: Float,
    height: Float,
    horizontalInset: Float,
    topInset: Float,
    bottomInset: Float,
    markerRadius: Float,
    reveal: Float,
): HistoricalChartPlotLayout {
    // A width or height that is not finite or not positive collapses to 0, so every bound derived
    // below stays inside 0 to the size and no NaN reaches the Canvas.
    val safeWidth = width.takeIf { it.isFinite() && it > 0f } ?: 0f
    val safeHeight = height.takeIf { it.isFinite() && it > 0f } ?: 0f
    // The horizontal inset is capped at half the width so the left and right insets cannot cross;
    // a 20px wide canvas with a 12px inset gets 10px on each side.
    val safeHorizontalInset = horizontalInset
        .takeIf { it.isFinite() && it > 0f }
        ?.coerceAtMost(safeWidth / 2f) ?: 0f
    // The top inset may use at most the whole height; the bottom inset is then limited by what
    // remains.
    val safeTopInset = topInset
        .takeIf { it.isFinite() && it > 0f }
        ?.coerceAtMost(safeHeight) ?: 0f
    // Capping the bottom inset at the height left after the top inset keeps top plus bottom within
    // the height; height 30, top 12 and bottom 20 give bottom 18, so bottomY equals top at 12.
    val safeBottomInset = bottomInset
        .takeIf { it.isFinite() && it > 0f }
        ?.coerceAtMost(safeHeight - safeTopInset) ?: 0f
    val safeMarkerRadius = markerRadius.takeIf { it.isFinite() && it > 0f } ?: 0f
    // takeIf(isFinite) sends NaN and both infinities to 0 rather than clamping +Infinity to 1, so
    // a bad progress value hides the plot instead of showing all of it.
    val revealProgress = reveal.takeIf { it.isFinite() }?.coerceIn(0f, 1f) ?: 0f
    // rightX is held at or beyond the left inset, so the plot width (rightX - inset) is never
    // negative.
    val rightX = (safeWidth - safeHorizontalInset).coerceAtLeast(safeHorizontalInset)
    val bottomY = (safeHeight - safeBottomInset).coerceAtLeast(safeTopInset)
    // Zero progress puts the clip edge at 0 and hides everything. Otherwise the edge runs from the
    // left inset across the progress share of the plot width, plus one marker radius so a marker
    // on the edge is not cut in half. Width 300, inset 12, radius 4 and progress 0.5 give 12 + 276
    // * 0.5 + 4 = 154, clamped to 0..300.
    val revealRight = if (revealProgress <= 0f) {
        0f
    } else {
        (safeHorizontalInset + (rightX - safeHorizontalInset) * revealProgress + safeMarkerRadius)
            .coerceIn(0f, safeWidth)
    }
    return HistoricalChartPlotLayout(
        safeHorizontalInset,
        rightX,
        safeTopInset,
        bottomY,
        safeMarkerRadius,
        0f,
        0f,
        revealRight,
        safeHeight,
    )
}

@Composable
fun HistoricalReportContent(
    presentation: HistoricalStatisticsPresentation,
    listState: LazyListState,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
    onBusinessSortClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit = { _, _ -> },
    onYearClick: (String) -> Unit,
    onDimensionDetailClick: (AnnualBusinessDimension, String) -> Unit = { _, _ -> },
) {
    // Each section has a fixed item key, so items keep their identity across recompositions; the
    // caller owns listState and therefore the scroll position.
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("historical_report_list"),
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
    ) {
        item(key = "historical-overview") {
            HistoricalOverviewCard(presentation, startAnimations, animationRegistry)
        }
        item(key = "historical-orders") {
            HistoricalOrdersSection(presentation, startAnimations, animationRegistry)
        }
        item(key = "historical-order-count") {
            HistoricalOrderCountSection(
                presentation,
                startAnimations,
                animationRegistry,
            )
        }
        item(key = "historical-average-income") {
            HistoricalAverageIncomeSection(
                presentation,
                startAnimations,
                animationRegistry,
            )
        }
        item(key = "historical-profit") {
            HistoricalProfitSection(presentation, startAnimations, animationRegistry)
        }
        // The platform and brand sections receive the sort callback and no animation inputs; the
        // years section below receives only the year click callback.
        item(key = "historical-platform") {
            HistoricalPlatformSection(
                presentation,
                onBusinessSortClick,
            )
        }
        item(key = "historical-brand") {
            HistoricalBrandSection(
                presentation,
                onBusinessSortClick,
            )
        }
        item(key = "historical-years") {
            HistoricalYearsSection(
                presentation,
                onYearClick,
            )
        }
    }
}

/**
 * Four count-up figures feed the overview card; stagger indices 0 to 3 order their starts, and the
 * receipt total runs 650 ms against 500 ms for the others.
 */
@Composable
internal fun HistoricalOverviewCard(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    val totalReceiptAmount = rememberAnnualCountUpValue(
        targetValue = presentation.totalReceiptAmount,
        animationKey = "history:total_receipt",
        startWhen = startAnimations,
        durationMillis = 650,
        staggerIndex = 0,
        animationRegistry = animationRegistry,
    )
    val orderAmount = rememberAnnualCountUpValue(
        targetValue = presentation.orderAmount,
        animationKey = "history:order_amount",
        startWhen = startAnimations,
        durationMillis = 500,
        staggerIndex = 1,
        animationRegistry = animationRegistry,
    )
    // The integer count-up takes no duration here, so it uses the default of
    // rememberAnnualCountUpInt.
    val totalOrderCount = rememberAnnualCountUpInt(
        targetValue = presentation.totalOrderCount,
        animationKey = "history:total_orders",
        startWhen = startAnimations,
        staggerIndex = 2,
        animationRegistry = animationRegistry,
    )
    val averageReceipt = rememberAnnualCountUpValue(
        targetValue = presentation.averageAnnualReceipt,
        animationKey = "history:average_annual_receipt",
        startWhen = startAnimations,
        durationMillis = 500,
        staggerIndex = 3,
        animationRegistry = animationRegistry,
    )

    // The content builder returns a block that is invoked with this BoxWithConstraints scope as
    // its receiver, so the block runs in the scope that carries the card's measured constraints.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("historical_overview_card")) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            HistoricalOverviewCardContent(
                totalOrders = totalOrderCount,
                averageReceipt = averageReceipt,
                presentation = presentation,
                startAnimations = startAnimations,
                animationRegistry = animationRegistry,
                receipt = totalReceiptAmount,
                orderAmount = orderAmount,
            ).invoke(this)
        }
    }
}

@Composable
internal fun HistoricalOrdersCard(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    // Its key differs from the overview card's order key, so this card's order count has its own
    // registry entry.
    val totalOrders = rememberAnnualCountUpInt(
        targetValue = presentation.totalOrderCount,
        animationKey = "history:orders_total",
        startWhen = startAnimations,
        staggerIndex = 0,
        animationRegistry = animationRegistry
    )
    // With no data years the average falls back to 0.0 instead of dividing by zero. The average is
    // animated as a Double and rounded only at the end; 25 orders over 3 years animate toward 8.33
    // and show 8.
    val averageYearlyOrders = rememberAnnualCountUpValue(
        targetValue = if (presentation.dataYearCount > 0) {
            presentation.totalOrderCount.toDouble() / presentation.dataYearCount
        } else {
            0.0
        },
        animationKey = "history:average_yearly_orders",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 1
    ).roundToInt()
    val averageEstimatedIncome = rememberAnnualCountUpValue(
        targetValue = presentation.averageExpectedIncome,
        animationKey = "history:average_income",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 2
    )
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("historical_orders_card")
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth()
        ) {
            HistoricalOrdersCardContent(
                totalOrders = totalOrders,
                averageOrders = averageYearlyOrders,
                presentation = presentation,
                averageIncome = averageEstimatedIncome
            ).invoke(this)
        }
    }
}

@Composable
internal fun HistoricalTrendCard(
    title: String,
    subtitle: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTag: String,
    animationKey: Any?,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("historical_chart_card:$chartTag")
    ) {
        HistoricalYearLineChart(
            title = title,
            footer = subtitle,
            series = series,
            valueFormatter = valueFormatter,
            chartTag = chartTag,
            animationKey = animationKey,
            startAnimations = startAnimations,
            animationRegistry = animationRegistry
        )
    }
}

/**
 * The profit card animates seven figures and hands them, along with the saveable mode state, to a
 * body that reads and changes the mode.
 */
@Composable
internal fun HistoricalProfitCard(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    // Selected profit/cost view survives configuration changes.
    val mode = rememberSaveable { mutableStateOf(HistoricalProfitMode.Profit) }
    val expectedIncome = rememberAnnualCountUpValue(
        targetValue = presentation.totalExpectedIncome,
        animationKey = "history:expected_income",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 0
    )
    val totalCostAmount = rememberAnnualCountUpValue(
        targetValue = presentation.totalCostAmount,
        animationKey = "history:total_cost",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 1
    )
    // The cost ratio shares stagger index 1 with the total cost, so the two start together.
    val totalCostRatio = rememberAnnualCountUpValue(
        targetValue = presentation.totalCostRatio,
        animationKey = "history:cost_ratio",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 1
    )
    val takeHomeRatio = rememberAnnualCountUpValue(
        targetValue = presentation.expectedTakeHomeRatio,
        animationKey = "history:take_home_ratio",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 2
    )
    val rebateAmount = rememberAnnualCountUpValue(
        targetValue = presentation.rebateCostAmount,
        animationKey = "history:rebate",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 3
    )
    val commissionAmount = rememberAnnualCountUpValue(
        targetValue = presentation.commissionCostAmount,
        animationKey = "history:commission",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 4
    )
    val otherCost = rememberAnnualCountUpValue(
        targetValue = presentation.otherCostAmount,
        animationKey = "history:other_cost",
        startWhen = startAnimations,
        durationMillis = 500,
        animationRegistry = animationRegistry,
        staggerIndex = 5
    )
    // The same four-colour palette is meant for the pie and its legend, so slice and legend dot
    // colours match by index.
    val summaryColors = historicalProfitColors()
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("historical_profit_card")
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The card owns the mode state, and the body writes a new selection into it.
            HistoricalProfitCardBoxContent(
                presentation = presentation,
                expectedIncome = expectedIncome,
                totalCost = totalCostAmount,
                costRatio = totalCostRatio,
                takeHomeRatio = takeHomeRatio,
                rebate = rebateAmount,
                commission = commissionAmount,
                other = otherCost,
                modeState = mode,
                startAnimations = startAnimations,
                animationRegistry = animationRegistry,
                colors = summaryColors
            ).invoke(this)
        }
    }
}

/**
 * One equal-width tab appears for each HistoricalProfitMode entry; selection is plain equality
 * with mode. Profit gets the "profit" tag and the "利润" label, and every other entry gets "rate"
 * and "利润率". A click only reports the entry; the caller must write it back into mode.
 */
@Composable
internal fun HistoricalProfitModeSelector(
    mode: HistoricalProfitMode,
    onModeChange: (HistoricalProfitMode) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.Top,
    ) {
        HistoricalProfitMode.entries.forEach { item ->
            val selected = item == mode
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = SmjAppSpacing.space48)
                    .testTag(
                        if (item == HistoricalProfitMode.Profit) "historical_profit_mode:profit"
                        else "historical_profit_mode:rate"
                    )
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { onModeChange(item) },
                    ),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSubtle,
                border = BorderStroke(
                    SmjAppSizes.borderHairline,
                    if (selected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle,
                ),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = SmjAppSpacing.space48),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (item == HistoricalProfitMode.Profit) "利润" else "利润率",
                        color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                        style = SmjAppTextStyles.label,
                        fontWeight = if (selected) OemFontWeights.semiBold else null,
                    )
                }
            }
        }
    }
}

@Composable
internal fun HistoricalProfitPie(
    composition: List<AnnualStatisticsComposition>,
    colors: List<Color>,
) {
    // The spoken description is rebuilt only when the composition list changes, and it lists each
    // slice's name, amount and share in order.
    val description = remember(composition) {
        "利润构成" + composition.joinToString(separator = "") {
            "；${it.name} ${annualMoney(it.amount)} ${annualRatio(it.share)}"
        }
    }
    Canvas(
        modifier = Modifier
            .size(SmjAppSizes.statisticsProfitPie)
            .testTag("historical_profit_pie")
            .semantics { contentDescription = description },
    ) {
        // Slices start at the top of the circle and run clockwise.
        var start = -90f
        // Each slice sweeps share * 360 degrees, so 0.25 draws 90°. Shares are not normalised, so
        // a total under 1 leaves a gap and a total over 1 overlaps the first slices. A NaN or
        // negative share draws nothing. Colours wrap by index modulo the palette size.
        composition.forEachIndexed { index, item ->
            val sweep = (safeHistoricalChartValue(item.share) * 360.0).toFloat().coerceIn(0f, 360f)
            drawArc(
                color = colors[index % colors.size],
                startAngle = start,
                sweepAngle = sweep,
                useCenter = true,
            )
            start += sweep
        }
    }
}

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
        // Legend rows follow the segment order, so index-based colours line up with the pie slices
        // drawn from the same list and palette.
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

/**
 * The years card builds its content block from the year list and click callback and runs it inside
 * BoxWithConstraints, as the other cards do.
 */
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
            HistoricalYearsCardContent(years, onYearClick).invoke(this)
        }
    }
}

/**
 * The line chart draws one point per entry in monthKeys, here used as year labels. It shows a
 * running total, a tappable plot and an optional tooltip for the selected year.
 */
@Composable
internal fun HistoricalYearLineChart(
    title: String,
    footer: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTag: String,
    animationKey: Any? = null,
    startAnimations: Boolean = false,
    animationRegistry: AnnualAnimationRegistry? = null,
) {
    // Geometry is recomputed only when the series changes, not on every reveal frame.
    val geometry = remember(series) { annualChartGeometry(series) }
    // Without an animation key the chart is drawn fully at once and no registry is needed. With a
    // key, the registry must be non-null or checkNotNull throws.
    val revealProgress = if (animationKey == null) {
        1f
    } else {
        rememberAnnualChartRevealProgress(
            animationKey = animationKey,
            startWhen = startAnimations,
            checkNotNull(animationRegistry),
        )
    }
    // Only the values that have a label are summed, so extra trailing values in current are left
    // out. Each value is sanitised, and the sum saturates instead of overflowing.
    val totalSum = series.current.take(series.monthKeys.size).safeHistoricalChartSum()
    // The caption's figure comes from the total and the reveal progress, while the accessibility
    // description below always states the full total.
    val displayedTotal = annualAnimatedValue(totalSum, revealProgress)
    // The description is keyed on the formatter as well, so passing a new lambda instance on each
    // recomposition rebuilds the string.
    val chartDescription = remember(title, series, valueFormatter) {
        buildString {
            append("${title}趋势，历史合计 ${valueFormatter(totalSum)}")
            series.monthKeys.indices.forEach { index ->
                append("；${historicalChartTooltip(series, index, valueFormatter)}")
            }
        }
    }
    // -1 means no year is selected; the state is keyed on series, so new data clears the
    // selection.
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
            // A short horizontal stroke in the line colour acts as the legend swatch for the total
            // caption.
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
                        // Progress is reported as a rounded percentage, for example 0.504 becomes
                        // "绘制进度 50%".
                        stateDescription =
                            "绘制进度 ${(revealProgress * 100f).roundToInt()}%"
                    },
            ) {
                drawHistoricalPlot(geometry, revealProgress)
            }
            val density = LocalDensity.current
            // A transparent overlay of the same size handles taps. pointerInput is keyed on
            // monthKeys, so the detector restarts with fresh labels when the years change.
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
                                val plotWidth =
                                    (size.width - horizontalPadding * 2f).coerceAtLeast(1f)
                                val fraction = ((offset.x - horizontalPadding) / plotWidth)
                                    .coerceIn(0f, 1f)
                                // A single year has lastIndex 0, so it is handled directly and any
                                // tap selects it.
                                selectedIndex = if (series.monthKeys.size == 1) {
                                    0
                                } else {
                                    (fraction * series.monthKeys.lastIndex).roundToInt()
                                }
                            }
                        }
                    },
            ) {
                // Each year also gets an invisible box one touch target wide at its x position.
                // The box carries that year's tooltip as its description and an accessibility
                // click that selects the year.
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
                    // The box is centred on the point and then clamped to stay inside the overlay.
                    // With maxWidth 300dp, a 48dp target and 5 years, index 0 gives 12 + 0 - 24 =
                    // -12, clamped to 0, and index 4 gives 12 + 276 - 24 = 264, which fits under
                    // the 252 limit only after clamping to 252.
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
                                // Returning true tells the accessibility service that the click
                                // was handled.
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
        // With no valid selection, including the initial -1, the Column returns early, so neither
        // the spacer nor the tooltip is composed.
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
    // The 12dp side inset must match the tap mapping and touch boxes in HistoricalYearLineChart;
    // the bottom gets 20dp and markers a 4dp radius.
    val layout = historicalChartPlotLayout(
        width = size.width,
        height = size.height,
        horizontalInset = SmjAppSpacing.space12.toPx(),
        topInset = SmjAppSpacing.space12.toPx(),
        bottomInset = SmjAppSpacing.space20.toPx(),
        markerRadius = 4.dp.toPx(),
        reveal = revealProgress,
    )
    val left = layout.left
    val right = layout.right
    val top = layout.top
    val bottom = layout.bottom
    // Plot width and height are floored at 1px so the point mapping keeps a non-zero scale even in
    // a collapsed layout.
    val width = (right - left).coerceAtLeast(1f)
    val height = (bottom - top).coerceAtLeast(1f)
    // Four grid lines sit at 0, 1/3, 2/3 and 3/3 of the plot height, from top to bottom.
    repeat(4) { row ->
        val y = top + height * row / 3f
        drawLine(
            color = SmjAppColors.borderSubtle,
            start = Offset(left, y),
            end = Offset(right, y),
            strokeWidth = 1.dp.toPx(),
        )
    }
    // Fractions map into the plot box. y is measured up from the bottom, so yRatio 1 lands on top
    // and 0 on the baseline, because canvas y grows downward.
    val currentPoints = geometry.current.map { point ->
        Offset(
            x = left + point.xFraction * width,
            y = bottom - point.yRatio * height,
        )
    }

    // Everything inside is clipped to the reveal box, so lines, fill and markers appear left to
    // right as progress grows.
    clipRect(
        left = layout.revealClipLeft,
        top = layout.revealClipTop,
        right = layout.revealClipRight,
        bottom = layout.revealClipBottom,
        clipOp = ClipOp.Intersect,
    ) {
        // A line and area need at least two points; a single year shows only its marker.
        if (currentPoints.size > 1) {
            // The area path follows the curve, drops to the baseline under the last point, runs
            // back under the first and closes, so the gradient fills only beneath the line.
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
            // A fresh path is built for the stroke because the fill path was closed along the
            // baseline and would stroke that edge too.
            drawPath(
                path = historicalSmoothPath(currentPoints),
                color = SmjAppColors.actionPrimary,
                style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round),
            )
        }
        // Each marker is a filled dot with a 1dp ring in the surface colour drawn on top, which
        // sets it apart from the line beneath.
        currentPoints.forEach { point ->
            drawCircle(SmjAppColors.actionPrimary, layout.markerRadius, point)
            drawCircle(
                color = SmjAppColors.backgroundSurface,
                radius = layout.markerRadius,
                center = point,
                style = Stroke(width = 1.dp.toPx()),
            )
        }
    }
}

// The year-axis labels of the line chart, the chart tooltip text, the smoothed line path,
// and the metric tile grid. Members used here and declared elsewhere in the file:
// private fun HistoricalMetricTile(spec: HistoricalMetricTileSpec, modifier: Modifier, highlighted: Boolean)
// private fun safeHistoricalChartValue(value: Double?): Double

@Composable
private fun HistoricalYearAxis(
    yearKeys: List<String>,
    chartTag: String,
) {
    // With no years, the axis renders nothing at all.
    if (yearKeys.isEmpty()) return
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        // Whether labels alternate in staggered rows depends on the available width and the user's
        // font scale.
        StatisticsChartAxisLabels(
            yearKeys,
            statisticsUsesStaggeredAxis(maxWidth, density.fontScale),
            "historical_chart_axis:$chartTag",
        )
    }
}

fun historicalChartTooltip(
    series: AnnualComparisonSeries,
    index: Int,
    valueFormatter: (Double) -> String,
): String {
    // An index with no label yields an empty string; a missing value at a valid index counts as 0
    // after sanitising.
    val label = series.monthKeys.getOrNull(index) ?: return ""
    val current = safeHistoricalChartValue(series.current.getOrNull(index))
    // The first year has no earlier year to compare with, so only its own value is shown along
    // with a no-data note for the previous year.
    return if (index > 0) {
        val previous = safeHistoricalChartValue(series.current.getOrNull(index - 1))
        val comparison = annualComparisonText(AnnualComparison(current, previous, true))
        "${label}年 ${valueFormatter(current)} 上年 ${valueFormatter(previous)} $comparison"
    } else {
        "${label}年 ${valueFormatter(current)} 上年暂无数据"
    }
}

/**
 * Each segment is a cubic curve whose two control points share the x midpoint and keep the start
 * and end y values. This gives flat tangents at every point and no vertical overshoot. From (0,10)
 * to (20,30) the controls are (10,10) and (10,30).
 */
private fun historicalSmoothPath(points: List<Offset>): Path {
    val path = Path()
    if (points.isEmpty()) return path
    path.moveTo(points.first().x, points.first().y)
    for (index in 1 until points.size) {
        val previous = points[index - 1]
        val current = points[index]
        val controlX = (previous.x + current.x) / 2f
        path.cubicTo(controlX, previous.y, controlX, current.y, current.x, current.y)
    }
    return path
}

@Composable
internal fun HistoricalMetricGrid(
    items: List<HistoricalMetricTileSpec>,
    columns: Int,
) {
    // Columns are clamped to 1..3. With 5 items and 3 columns, the rows hold 3 and 2 tiles, and
    // the second row gets one spacer.
    val columnCount = columns.coerceIn(1, 3)
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        items.chunked(columnCount).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { item -> HistoricalMetricTile(item, Modifier.weight(1f)) }
                // Pad a short last row so its tiles keep the same width as the full rows.
                repeat(columnCount - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Only the first two items are shown, side by side at equal weight, with values forced onto one
 * line.
 */
@Composable
internal fun HistoricalOverviewMetricPair(items: List<HistoricalMetricTileSpec>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.Top,
    ) {
        items.take(2).forEach { item ->
            HistoricalMetricTile(item = item, modifier = Modifier.weight(1f), singleLineValue = true)
        }
    }
}

/**
 * A single-line value neither wraps nor spans lines; otherwise the value may wrap freely. The
 * optional helper line adds its own spacer only when present.
 */
@Composable
private fun HistoricalMetricTile(
    item: HistoricalMetricTileSpec,
    modifier: Modifier,
    singleLineValue: Boolean = false,
) {
    Surface(
        modifier = modifier
            .heightIn(min = SmjAppSizes.statisticsMetricTileMinHeight)
            .testTag("historical_metric_tile:${item.metricTag}"),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSubtle,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(text = item.label, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary, textAlign = TextAlign.Center)
            Text(
                text = item.value,
                modifier = Modifier.testTag("historical_metric_value:${item.metricTag}"),
                style = SmjAppTextStyles.cardTitle,
                color = item.valueColor,
                fontWeight = OemFontWeights.bold,
                textAlign = TextAlign.Center,
                maxLines = if (singleLineValue) 1 else Int.MAX_VALUE,
                softWrap = !singleLineValue,
            )
            item.helper?.let {
                Spacer(Modifier.height(SmjAppSpacing.space4))
                Text(text = it, style = SmjAppTextStyles.micro, color = SmjAppColors.textTertiary, textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * Key feeds both the tile and value test tags, matching the tags HistoricalMetricTile uses. The
 * note is end-aligned only when horizontal is End; Start and Center both give start-aligned text.
 */
@Composable
internal fun HistoricalHeadlineMetric(
    title: String,
    value: String,
    key: String,
    emphasized: Boolean,
    modifier: Modifier = Modifier,
    horizontal: Alignment.Horizontal = Alignment.Start,
    note: String? = null
) {
    Column(
        modifier = modifier.testTag("historical_metric_tile:$key"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontal
    ) {
        Text(
            text = title,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.cardTitle
        )
        Text(
            text = value,
            modifier = Modifier.testTag("historical_metric_value:$key"),
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold,
            style = if (emphasized) SmjAppTextStyles.metric else SmjAppTextStyles.sectionTitle
        )
        note?.let {
            Text(
                text = it,
                color = SmjAppColors.textTertiary,
                textAlign = if (horizontal == Alignment.End) TextAlign.End else TextAlign.Start,
                style = SmjAppTextStyles.micro
            )
        }
    }
}

/**
 * Four colours; with more segments, the pie and legend reuse them from the start.
 */
private fun historicalProfitColors(): List<Color> = listOf(
    SmjAppColors.actionPrimary,
    SmjAppColors.stateWarning,
    SmjAppColors.businessAssist,
    SmjAppColors.stateNeutral
)

// Null, NaN and infinite values count as zero; negatives are clamped to zero.
private fun safeHistoricalChartValue(value: Double?): Double =
    value?.takeUnless { it.isNaN() || it.isInfinite() }?.coerceAtLeast(0.0) ?: 0.0

// Sums the safe values, saturating at Double.MAX_VALUE instead of overflowing.
private fun Iterable<Double>.safeHistoricalChartSum(): Double =
    fold(0.0) { total, value ->
        val safeValue = safeHistoricalChartValue(value)
        // Values are non-negative after sanitising, so only upward overflow can occur. The check
        // compares against the remaining headroom before adding, so the total sticks at
        // Double.MAX_VALUE rather than becoming Infinity.
        if (safeValue > Double.MAX_VALUE - total) Double.MAX_VALUE else total + safeValue
    }
