/*
 * Builds the yearly statistics screen as a lazy list of cards (overview, orders, two
 * month-by-month trend charts, profit, platform and brand composition, months) and supplies the
 * count-up, pie, legend, table and chart pieces those cards use. Each animated number and chart
 * reveal reads its progress from an Animatable that starts at most once per key. The shared
 * AnnualAnimationRegistry records which keys have played, and keys begin with the year, so
 * returning to the same year shows final values while another year plays again. Trend data flows
 * from AnnualComparisonSeries through annualChartGeometry, which turns points into 0..1 fractions,
 * and then into Canvas pixel offsets; a tap maps back to a month index that both the marker
 * overlay and the tooltip line read. Pies and their legends pick colours by the same index
 * rotation, so each legend dot matches its slice.
 */
package com.belretix.selfmediastats.ui

import android.graphics.Paint
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.R
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Animation helpers for the annual statistics screen: the timing constants and the composables
// that drive count-up values and the chart reveal progress through the app's motion policy,
// plus the layout check for adaptive annual views.
internal const val AnnualPrimaryMetricDurationMillis: Int = 650
/**
 * Used for every secondary money count-up and, through rememberAnnualCountUpInt, for all integer
 * count-ups; here only the annual receipt on the overview card uses the longer primary duration.
 */
internal const val AnnualSecondaryMetricDurationMillis: Int = 500
/**
 * Each stagger step delays a count-up's start by this much: staggerIndex 4 waits 4 × 60 = 240 ms
 * before its tween begins, and negative indices are treated as 0.
 */
private const val AnnualMetricStaggerMillis: Int = 60
/**
 * Length of the left-to-right chart reveal; the reveal tween has no stagger delay, so each chart
 * starts sweeping as soon as its effect launches.
 */
private const val AnnualChartRevealDurationMillis: Int = 900

/**
 * Scales the final value by the animation progress to give the number shown mid-animation. A
 * non-finite or negative target becomes 0, and progress is clamped into 0..1, with non-finite
 * progress becoming 0. So target 1200 at progress 0.5 shows 600, and progress 1.7 shows the full
 * 1200. Because the clamped target is finite and progress is at most 1, the product never exceeds
 * the target.
 */
internal fun annualAnimatedValue(
    targetValue: Double,
    progress: Float,
): Double {
    val safeTarget = targetValue
        .takeIf { it.isFinite() }
        ?.coerceAtLeast(0.0)
        ?: 0.0
    val safeProgress = progress
        .takeIf { it.isFinite() }
        ?.coerceIn(0f, 1f)
        ?: 0f
    return (safeTarget * safeProgress).takeIf { it.isFinite() } ?: safeTarget
}

/**
 * Returns the value to display for one count-up metric. The Animatable is remembered per
 * animationKey and registry, and it starts at 1 when the registry already lists the key, so a card
 * scrolled back into view shows its final number instead of counting again. The effect relaunches
 * whenever the key, the start flag, the motion setting or the registry changes.
 */
@Composable
internal fun rememberAnnualCountUpValue(
    targetValue: Double,
    animationKey: Any,
    startWhen: Boolean,
    durationMillis: Int,
    staggerIndex: Int,
    animationRegistry: AnnualAnimationRegistry,
): Double {
    val motionPolicy = LocalAppMotionPolicy.current
    val animation = remember(animationKey, animationRegistry) {
        androidx.compose.animation.core.Animatable(
            if (animationRegistry.hasPlayed(animationKey)) 1f else 0f,
        )
    }
    LaunchedEffect(
        animationKey,
        startWhen,
        motionPolicy.transformsEnabled,
        animationRegistry,
    ) {
        // When the motion policy turns transforms off, the metric is recorded as played and jumps
        // to its end, so turning motion back on later does not replay it.
        if (!motionPolicy.transformsEnabled) {
            animationRegistry.markPlayed(animationKey)
            animation.snapTo(1f)
            return@LaunchedEffect
        }
        // Nothing runs until the caller allows it, and a key that has already played never
        // animates twice. If it has played but the value sits below 1, for example because an
        // earlier run was cancelled part way when the card left composition, the value is snapped
        // to the end.
        if (!startWhen || animationRegistry.hasPlayed(animationKey)) {
            if (animationRegistry.hasPlayed(animationKey) && animation.value < 1f) animation.snapTo(1f)
            return@LaunchedEffect
        }
        // Recording the key before animateTo means a run interrupted by leaving composition still
        // counts as played; the next Animatable for this key then starts at 1 rather than
        // restarting from 0.
        animationRegistry.markPlayed(animationKey)
        // Resets to 0 so the count always starts from zero, then tweens to 1 after the stagger
        // delay using the shared ease-out curve.
        animation.snapTo(0f)
        animation.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = durationMillis,
                delayMillis = staggerIndex.coerceAtLeast(0) * AnnualMetricStaggerMillis,
                easing = AppEaseOut,
            ),
        )
    }
    // Chooses the progress actually shown: 1 when motion is off, the live animation value while
    // startWhen is true, 1 when startWhen is false but the key has played, and 0 otherwise. So a
    // card not yet allowed to start shows 0, and once it has played it keeps its full value even
    // if startWhen later turns false.
    return annualAnimatedValue(
        targetValue = targetValue,
        progress = if (!motionPolicy.transformsEnabled) {
            1f
        } else if (startWhen || animationRegistry.hasPlayed(animationKey)) {
            if (startWhen) animation.value else 1f
        } else {
            0f
        },
    )
}

/**
 * Integer variant for order counts; it always uses the secondary duration. A negative target
 * counts up to 0, and the rounded value is clamped into 0..target so rounding never overshoots.
 * For example, target 7 at progress 0.5 gives 3.5, which roundToInt turns into 4.
 */
@Composable
internal fun rememberAnnualCountUpInt(
    targetValue: Int,
    animationKey: Any,
    startWhen: Boolean,
    staggerIndex: Int,
    animationRegistry: AnnualAnimationRegistry,
): Int {
    val safeTarget = targetValue.coerceAtLeast(0)
    return rememberAnnualCountUpValue(
        targetValue = safeTarget.toDouble(),
        animationKey = animationKey,
        startWhen = startWhen,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = staggerIndex,
        animationRegistry = animationRegistry,
    ).roundToInt().coerceIn(0, safeTarget)
}

/**
 * Returns the progress, in 0..1, of a chart's left-to-right reveal. It follows the same
 * once-per-key rules as rememberAnnualCountUpValue: instant when motion is off, held at 0 until
 * startWhen, and 1 once the registry lists the key. It differs in using the fixed reveal duration
 * with no stagger, and it returns the progress itself rather than a scaled value.
 */
@Composable
internal fun rememberAnnualChartRevealProgress(
    animationKey: Any,
    startWhen: Boolean,
    animationRegistry: AnnualAnimationRegistry,
): Float {
    val motionPolicy = LocalAppMotionPolicy.current
    val animation = remember(animationKey, animationRegistry) {
        androidx.compose.animation.core.Animatable(
            if (animationRegistry.hasPlayed(animationKey)) 1f else 0f,
        )
    }
    LaunchedEffect(
        animationKey,
        startWhen,
        motionPolicy.transformsEnabled,
        animationRegistry,
    ) {
        if (!motionPolicy.transformsEnabled) {
            animationRegistry.markPlayed(animationKey)
            animation.snapTo(1f)
            return@LaunchedEffect
        }
        if (!startWhen || animationRegistry.hasPlayed(animationKey)) {
            if (animationRegistry.hasPlayed(animationKey) && animation.value < 1f) animation.snapTo(1f)
            return@LaunchedEffect
        }
        animationRegistry.markPlayed(animationKey)
        animation.snapTo(0f)
        animation.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = AnnualChartRevealDurationMillis,
                easing = AppEaseOut,
            ),
        )
    }
    return if (!motionPolicy.transformsEnabled) {
        1f
    } else if (startWhen || animationRegistry.hasPlayed(animationKey)) {
        if (startWhen) animation.value else 1f
    } else {
        0f
    }
}

/**
 * Switches cards to their stacked layout when space is narrow or text is large. A 260 dp width
 * returns true, and so does a 320 dp width with font scale 1.5, while 320 dp at scale 1.0 returns
 * false. Exactly 280 dp and exactly 1.3 still use the regular layout.
 */
internal fun annualUsesAdaptiveLayout(maxWidth: Dp, fontScale: Float): Boolean =
    maxWidth < 280.dp || fontScale > 1.3f

// Non-finite and negative amounts are shown as zero.
fun annualMoney(value: Double): String {
    val amount = value.takeIf { it.isFinite() }?.coerceAtLeast(0.0) ?: 0.0
    // Formats with a yen sign, thousands separators and no decimals. Locale.US fixes the grouping
    // character as a comma whatever the device locale, so 12345.6 becomes "¥12,346".
    return String.format(Locale.US, "\u00a5%,.0f", amount)
}

/**
 * Lays the report out as a LazyColumn whose items have fixed keys, so each card keeps its
 * remembered state, such as the saved composition mode, while the list recomposes. The animation
 * keys passed down start with the year, so another year's report animates afresh while the same
 * year stays settled. Sort requests from the composition cards are forwarded with their dimension
 * attached, and onMonthClick is handed to the months card unchanged.
 */
@Suppress("LongParameterList")
@Composable
fun AnnualReportContent(
    presentation: AnnualStatisticsPresentation,
    listState: LazyListState,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
    onSortClick: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit = { _, _ -> },
    onMonthClick: (String) -> Unit,
    onDimensionClick: (AnnualBusinessDimension, String) -> Unit = { _, _ -> },
) {
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("annual_report_list"),
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
    ) {
        item(key = "annual-overview") {
            AnnualOverviewCard(presentation, startAnimations, animationRegistry)
        }
        item(key = "annual-orders") {
            AnnualOrdersCard(presentation, startAnimations, animationRegistry)
        }
        // Plots order counts per month. Tooltip and legend values are rounded to whole numbers
        // with the 单 suffix, and the reveal plays once per year under this key.
        item(key = "annual-order-count-trend") {
            AnnualTrendCard(
                title = stringResource(R.string.annual_metric_monthly_order_trend_title),
                subtitle = "按订单确认月份统计",
                series = presentation.orderCountTrend,
                valueFormatter = { value -> "${value.roundToInt()} 单" },
                chartTestTag = "order_count",
                startAnimations = startAnimations,
                animationKey = "${presentation.year}:order-count",
                animationRegistry = animationRegistry,
            )
        }
        // Plots average income per month, formatted through annualMoney so values appear as whole
        // yen. It has its own reveal key, so the two trend charts reveal independently.
        item(key = "annual-average-income-trend") {
            AnnualTrendCard(
                title = stringResource(R.string.annual_metric_average_order_income_trend_title),
                subtitle = "预计收入 ÷ 非置换订单数",
                series = presentation.averageExpectedIncomeTrend,
                valueFormatter = ::annualMoney,
                chartTestTag = "average_income",
                startAnimations = startAnimations,
                animationKey = "${presentation.year}:average-order-income",
                animationRegistry = animationRegistry,
            )
        }
        item(key = "annual-profit") {
            AnnualProfitCard(presentation, startAnimations, animationRegistry)
        }
        // Platform and brand use the same composition card. The dimension passed here selects the
        // colours, test tags and saved mode slot, and it is also bound into the view-all callback
        // so the parent learns which card asked for a sort.
        item(key = "annual-platform") {
            AnnualBusinessCompositionCard(
                year = presentation.year,
                title = stringResource(R.string.annual_metric_platform_breakdown_title),
                dimension = AnnualBusinessDimension.Platform,
                rows = presentation.platformBreakdown,
                onViewAll = { sort -> onSortClick(AnnualBusinessDimension.Platform, sort) },
            )
        }
        item(key = "annual-brand") {
            AnnualBusinessCompositionCard(
                year = presentation.year,
                title = stringResource(R.string.annual_metric_material_breakdown_title),
                dimension = AnnualBusinessDimension.Brand,
                rows = presentation.brandBreakdown,
                onViewAll = { sort -> onSortClick(AnnualBusinessDimension.Brand, sort) },
            )
        }
        item(key = "annual-months") {
            AnnualMonthsCard(presentation.months, onMonthClick)
        }
    }
}

/**
 * Computes the five overview count-ups with stagger indices 0 to 4, so they start 60 ms apart;
 * only the annual receipt uses the 650 ms primary duration. Its key names differ from the orders
 * card's (for example overview_order_amount versus orders_order_amount), so the same order amount
 * counts up separately in each card. The values feed an AnnualOverviewBoxContent holder that is
 * rebuilt on every recomposition, and its Content() is called inside BoxWithConstraints.
 */
@Composable
internal fun AnnualOverviewCard(
    presentation: AnnualStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    val annualReceipt = rememberAnnualCountUpValue(
        presentation.annualReceiptAmount,
        "${presentation.year}:annual_receipt",
        startAnimations,
        AnnualPrimaryMetricDurationMillis,
        0,
        animationRegistry,
    )
    val orderAmount = rememberAnnualCountUpValue(
        presentation.orderAmount,
        "${presentation.year}:overview_order_amount",
        startAnimations,
        AnnualSecondaryMetricDurationMillis,
        1,
        animationRegistry,
    )
    val totalOrders = rememberAnnualCountUpInt(
        presentation.totalOrderCount,
        "${presentation.year}:overview_total_orders",
        startAnimations,
        2,
        animationRegistry,
    )
    val averageMonthlyReceipt = rememberAnnualCountUpValue(
        presentation.averageMonthlyReceipt,
        "${presentation.year}:average_monthly_receipt",
        startAnimations,
        AnnualSecondaryMetricDurationMillis,
        3,
        animationRegistry,
    )
    val confirmedOrderReceipt = rememberAnnualCountUpValue(
        presentation.confirmedOrderReceiptAmount,
        "${presentation.year}:confirmed_order_receipt",
        startAnimations,
        AnnualSecondaryMetricDurationMillis,
        4,
        animationRegistry,
    )
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_overview_card"),
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            with(
                AnnualOverviewBoxContent(
                    totalOrders = totalOrders,
                    presentation = presentation,
                    averageMonthlyReceipt = averageMonthlyReceipt,
                    confirmedOrderReceipt = confirmedOrderReceipt,
                    startAnimations = startAnimations,
                    animationRegistry = animationRegistry,
                    annualReceipt = annualReceipt,
                    orderAmount = orderAmount,
                ),
            ) { Content() }
        }
    }
}

/**
 * The seven count-ups for the orders card all use the 500 ms duration. The total order count uses
 * stagger 4, which gives it the same 240 ms delay as the completed count, while the others step
 * from 0 to 5.
 */
@Composable
internal fun AnnualOrdersCard(
    presentation: AnnualStatisticsPresentation,
    animate: Boolean,
    registry: AnnualAnimationRegistry
) {
    val orderAmount = rememberAnnualCountUpValue(presentation.orderAmount, "${presentation.year}:orders_order_amount", animate, AnnualSecondaryMetricDurationMillis, 0, registry)
    val expectedIncome = rememberAnnualCountUpValue(presentation.expectedIncome, "${presentation.year}:expected_income", animate, AnnualSecondaryMetricDurationMillis, 1, registry)
    val averageExpectedIncome = rememberAnnualCountUpValue(presentation.averageExpectedIncome, "${presentation.year}:average_expected_income", animate, AnnualSecondaryMetricDurationMillis, 2, registry)
    val paidOrderCount = rememberAnnualCountUpInt(presentation.paidOrderCount, "${presentation.year}:paid_orders", animate, 3, registry)
    val completedOrderCount = rememberAnnualCountUpInt(presentation.completedOrderCount, "${presentation.year}:completed_orders", animate, 4, registry)
    val fullyPaidOrderCount = rememberAnnualCountUpInt(presentation.fullyPaidOrderCount, "${presentation.year}:fully_paid_orders", animate, 5, registry)
    val totalOrderCount = rememberAnnualCountUpInt(presentation.totalOrderCount, "${presentation.year}:orders_total", animate, 4, registry)
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("annual_orders_card")) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The arguments are positional, so their order has to follow AnnualOrdersBoxContent's
            // parameter list; here the total count is passed before the fully paid count.
            AnnualOrdersBoxContent(orderAmount, presentation, expectedIncome, averageExpectedIncome, paidOrderCount, completedOrderCount, totalOrderCount, fullyPaidOrderCount)
        }
    }
}

/**
 * Shows one dimension's composition as a pie, a legend and the top rows, switchable between income
 * and order modes. The derived lists are remembered: rows and pie slices are rebuilt only when the
 * input rows or the mode change, and the percentage list only when the slices change. The mode
 * state object itself, not just its value, is handed to the content so the selector inside can
 * write to it.
 */
@Composable
fun AnnualBusinessCompositionCard(
    year: String,
    dimension: AnnualBusinessDimension,
    title: String,
    rows: List<AnnualBusinessBreakdownRow>,
    onViewAll: (StatisticsBusinessSort) -> Unit,
    subtitle: String? = null,
    testTag: String = "annual_business_card:${dimension.name}"
) {
    // The selected mode is saved separately for each year and dimension.
    val modeState = rememberSaveable(year, dimension.name) { mutableStateOf(AnnualBusinessMode.Income) }
    // Reading the mode through the delegate here makes this composable recompose when the mode
    // changes, which is what refreshes the remember blocks keyed on mode below.
    val mode by modeState
    val rowsForMode = remember(rows, mode) { annualBusinessRows(rows, mode) }
    // At most five rows are shown; shorter lists show all their rows.
    val displayedRows = remember(rowsForMode) { rowsForMode.take(5) }
    val slices = remember(rows, mode) { annualBusinessPieSlices(rows, mode) }
    // Holds one entry per slice, in tenths of a percent and in the same order, because the pie and
    // legend read it by the slice's index.
    val slicePercentages = remember(slices) { annualBusinessPercentTenths(slices) }
    val colors = annualBusinessColors(dimension)
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag(testTag)) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The returned content object is invoked with the BoxWithConstraints scope as its
            // argument, which gives it the measured width.
            AnnualBusinessCompositionCardContent(
                dimension = dimension,
                subtitle = subtitle,
                title = title,
                mode = modeState,
                slices = slices,
                percentTenths = slicePercentages,
                colors = colors,
                visibleRows = displayedRows,
                onViewAll = onViewAll,
            ).invoke(this)
        }
    }
}

/**
 * Renders one equal-width tab per AnnualBusinessMode entry, each at least 48 dp tall and marked
 * with Role.Tab and a selected state for accessibility. Tapping a tab only reports the mode; the
 * caller owns the state. Income is labelled 收入 and every other entry 订单.
 */
@Composable
fun AnnualBusinessModeSelector(
    dimension: AnnualBusinessDimension,
    mode: AnnualBusinessMode,
    onModeChange: (AnnualBusinessMode) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.Top
    ) {
        AnnualBusinessMode.entries.forEach { modeOption ->
            val selected = modeOption == mode
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = SmjAppSpacing.space48)
                    .testTag("annual_business_mode:${dimension.name}:${modeOption.name}")
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { onModeChange(modeOption) }
                    ),
                color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSubtle,
                shape = RoundedCornerShape(SmjAppRadii.control),
                border = BorderStroke(
                    width = 1.dp,
                    color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle
                )
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = SmjAppSpacing.space48),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (modeOption == AnnualBusinessMode.Income) "收入" else "订单",
                        style = SmjAppTextStyles.label,
                        color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                        fontWeight = if (selected) OemFontWeights.semiBold else null
                    )
                }
            }
        }
    }
}

/**
 * Draws a filled pie of the slices with a spoken description. shares and values are read by index,
 * so shares needs at least as many entries as values. Colours cycle through the list by index
 * modulo its size, so a seventh slice reuses the first of six colours, and an empty colour list
 * fails as soon as there is a slice. The description states a fixed 合计 100.0%, followed by each
 * slice's amount and its tenths percentage.
 */
@Composable
fun AnnualBusinessPie(
    dimension: AnnualBusinessDimension,
    mode: AnnualBusinessMode,
    values: List<AnnualBusinessPieSlice>,
    shares: List<Int>,
    colors: List<Color>
) {
    val description = remember(dimension, mode, values, shares) {
        buildString {
            append(if (dimension == AnnualBusinessDimension.Platform) "平台" else "品牌")
            append(if (mode == AnnualBusinessMode.Income) "收入构成" else "订单构成")
            append("，合计 100.0%")
            values.forEachIndexed { index, item ->
                append("；${item.name} ${if (mode == AnnualBusinessMode.Income) annualMoney(item.amount) else "${item.amount.roundToInt()} 单"} ${annualTenthsPercent(shares[index])}")
            }
        }
    }
    // Slices start at the top and run clockwise, each sized by its share of the full circle.
    Canvas(
        modifier = Modifier
            .size(SmjAppSizes.statisticsBusinessPie)
            .testTag("annual_business_pie:${dimension.name}")
            .semantics { contentDescription = description }
    ) {
        // In drawArc, 0° points to three o'clock, so −90° is the top. The sweep comes from the
        // slice's own share fraction, not from the rounded tenths: a share of 0.25 gives 90°, and
        // negative or NaN shares draw nothing.
        var start = -90f
        values.forEachIndexed { index, item ->
            val sweep = (item.share.annualChartValue() * 360f).toFloat().coerceIn(0f, 360f)
            drawArc(
                color = colors[index % colors.size],
                startAngle = start,
                sweepAngle = sweep,
                useCenter = true
            )
            start += sweep
        }
    }
}

/**
 * Lists one legend row per slice. percents is indexed like the slices, and the colour uses the
 * same index rotation as the pie, so each dot matches its slice.
 */
@Composable
fun AnnualBusinessLegendList(
    dimension: AnnualBusinessDimension,
    mode: AnnualBusinessMode,
    slices: List<AnnualBusinessPieSlice>,
    percents: List<Int>,
    colors: List<Color>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.Start,
    ) {
        slices.forEachIndexed { index, slice ->
            AnnualBusinessLegendRow(
                slice = slice,
                percent = percents[index],
                color = colors[index % colors.size],
                mode = mode,
                modifier = Modifier.testTag("annual_business_legend:${dimension.name}:${slice.name}")
            )
        }
    }
}

/**
 * Draws one legend line: an 8 dp colour dot, the name taking the remaining width in up to two
 * clipped lines, then the amount and percent. Income mode formats the amount as money, and order
 * mode rounds it to a whole count with 单. A percent of 235 tenths reads "23.5%".
 */
@Composable
private fun AnnualBusinessLegendRow(
    slice: AnnualBusinessPieSlice,
    percent: Int,
    color: Color,
    mode: AnnualBusinessMode,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(SmjAppSpacing.space8)
                .background(color, CircleShape)
        )
        Text(
            text = slice.name,
            modifier = Modifier
                .weight(1f)
                .semantics { contentDescription = slice.name },
            color = SmjAppColors.textPrimary,
            overflow = TextOverflow.Clip,
            maxLines = 2,
            style = SmjAppTextStyles.caption
        )
        val primary = if (mode == AnnualBusinessMode.Income) {
            annualMoney(slice.amount)
        } else {
            "${slice.amount.roundToInt()} 单"
        }
        val percentLabel = annualTenthsPercent(percent)
        Text(
            text = "$primary · $percentLabel",
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.micro
        )
    }
}

/**
 * The header column weights 1.15, 1, 0.8 and 1.1 must stay equal to those of the wide
 * AnnualBusinessTableRow so the headings sit over their columns. The first heading follows the
 * dimension: 平台 for Platform, 品牌 otherwise.
 */
@Composable
internal fun AnnualBusinessTableHeader(
    dimension: AnnualBusinessDimension,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_business_table_header:${dimension.name}")
            .background(
                color = SmjAppColors.backgroundSubtle,
                shape = RoundedCornerShape(SmjAppRadii.control),
            )
            .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        AnnualBusinessTableCell(
            if (dimension == AnnualBusinessDimension.Platform) "平台" else "品牌",
            1.15f,
        )
        AnnualBusinessTableCell("收入", 1f)
        AnnualBusinessTableCell("订单数", 0.8f)
        AnnualBusinessTableCell("平均单价", 1.1f)
    }
}

/**
 * Draws one clickable table row, at least 56 dp tall. In compact mode the name is followed by
 * stacked label and value pairs; otherwise the four values sit in weighted cells matching the
 * header. The income cell carries the same test tag in both layouts, so a test finds it at any
 * width.
 */
@Composable
private fun AnnualBusinessTableRow(
    dimension: AnnualBusinessDimension,
    row: AnnualBusinessBreakdownRow,
    compact: Boolean,
    onClick: () -> Unit,
) {
    val rowModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 56.dp)
        .testTag("annual_business_row:${dimension.name}:${row.name}")
        .clickable(onClick = onClick)
        .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12)
    if (compact) {
        Column(
            modifier = rowModifier,
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                row.name,
                style = SmjAppTextStyles.label,
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.semiBold,
                maxLines = 2,
                overflow = TextOverflow.Clip,
                modifier = Modifier.semantics { contentDescription = row.name },
            )
            AnnualBusinessAdaptiveValue(
                "收入",
                annualMoney(row.expectedIncome),
                Modifier.testTag("annual_business_cell:${dimension.name}:${row.name}:income"),
            )
            AnnualBusinessAdaptiveValue("订单数", "${row.orderCount} 单")
            AnnualBusinessAdaptiveValue("平均单价", annualMoney(row.averageUnitPrice))
        }
    } else {
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AnnualBusinessTableCell(row.name, 1.15f)
            AnnualBusinessTableCell(
                annualMoney(row.expectedIncome),
                1f,
                Modifier.testTag("annual_business_cell:${dimension.name}:${row.name}:income"),
            )
            AnnualBusinessTableCell("${row.orderCount} 单", 0.8f)
            AnnualBusinessTableCell(annualMoney(row.averageUnitPrice), 1.1f)
        }
    }
}

/**
 * Puts the label on the left, and SpaceBetween pushes the value to the right edge.
 */
@Composable
private fun AnnualBusinessAdaptiveValue(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
        Text(
            value,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.caption,
            textAlign = TextAlign.End
        )
    }
}

/**
 * A RowScope extension so the cell can take a weight. Each cell gets its weight's share of the
 * row's remaining width; for example, 1.15 of the header's 4.05 total is about 28%.
 */
@Composable
private fun RowScope.AnnualBusinessTableCell(
    value: String,
    weight: Float,
    modifier: Modifier = Modifier
) {
    Text(
        text = value,
        modifier = modifier.weight(weight),
        color = SmjAppColors.textPrimary,
        textAlign = TextAlign.Start,
        style = SmjAppTextStyles.micro
    )
}

/**
 * Both dimensions use the same six colours with the second and third swapped, so the platform and
 * brand pies colour their second slice differently. More than six slices reuse the list from the
 * start.
 */
private fun annualBusinessColors(dimension: AnnualBusinessDimension): List<Color> = when (dimension) {
    AnnualBusinessDimension.Platform -> listOf(
        SmjAppColors.actionPrimary,
        SmjAppColors.brandAccentTeal,
        SmjAppColors.businessAssist,
        SmjAppColors.stateWarning,
        SmjAppColors.stateSuccess,
        SmjAppColors.stateNeutral
    )
    AnnualBusinessDimension.Brand -> listOf(
        SmjAppColors.actionPrimary,
        SmjAppColors.businessAssist,
        SmjAppColors.brandAccentTeal,
        SmjAppColors.stateWarning,
        SmjAppColors.stateSuccess,
        SmjAppColors.stateNeutral
    )
}

// Value is given in tenths of a percent; negative values are shown as 0.0%.
private fun annualTenthsPercent(value: Int): String =
    String.format(Locale.US, "%.1f%%", value.coerceAtLeast(0) / 10.0)

/**
 * Wraps the month list in a card, and the content is composed inside BoxWithConstraints.
 */
@Composable
fun AnnualMonthsCard(months: List<AnnualMonthSummary>, onMonthClick: (String) -> Unit) {
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("annual_months_card")) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) { AnnualMonthsBoxContent(months, onMonthClick) }
    }
}

/**
 * A dropdown picker of names. The open flag is plain remember state, so it resets when the
 * selector leaves composition. Tapping the field opens the menu, picking an option closes it
 * before reporting the name, and dismissing only closes it. selectedName is shown as given whether
 * or not it appears in names, and each option's test tag embeds its name, so duplicate names share
 * a tag.
 */
@Composable
fun AnnualAnalysisSelector(
    names: List<String>,
    selectedName: String,
    onSelected: (String) -> Unit,
    tag: String = "annual_analysis"
) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxWidth()) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SmjAppSpacing.space48)
                .testTag("${tag}_selector")
                .clickable { expanded = true },
            shape = RoundedCornerShape(SmjAppRadii.control),
            color = SmjAppColors.backgroundSurface,
            border = BorderStroke(1.dp, SmjAppColors.borderDefault)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space12),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = selectedName,
                    modifier = Modifier.semantics { contentDescription = selectedName },
                    style = SmjAppTextStyles.label,
                    color = SmjAppColors.textPrimary,
                    fontWeight = OemFontWeights.medium,
                    overflow = TextOverflow.Clip,
                    maxLines = 2
                )
            }
        }
        // The menu is 90% of the available width.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.fillMaxWidth(0.9f)
        ) {
            names.forEach { name ->
                DropdownMenuItem(
                    modifier = Modifier
                        .testTag("${tag}_option_$name")
                        .semantics { contentDescription = name },
                    text = {
                        Text(
                            text = name,
                            style = SmjAppTextStyles.bodyStrong,
                            color = SmjAppColors.textPrimary
                        )
                    },
                    onClick = {
                        expanded = false
                        onSelected(name)
                    }
                )
            }
        }
    }
}

/**
 * Shows one tab for each AnnualAnalysisMetric: stacked at full width when vertical, and sharing
 * one row by equal weights otherwise. The tab content is defined once as a lambda that takes a
 * modifier, so the same tabs serve both layouts; Modifier.weight is built inside the Row's scope
 * before being passed in. A tap only reports the metric; the caller keeps the selection.
 */
@Composable
internal fun AnnualAnalysisMetricSelector(
    selected: AnnualAnalysisMetric,
    vertical: Boolean,
    onSelected: (AnnualAnalysisMetric) -> Unit,
    testTagPrefix: String = "annual_analysis",
) {
    val tabs = @Composable { tabModifier: Modifier ->
        AnnualAnalysisMetric.entries.forEach { metric ->
            val isSelected = metric == selected
            Surface(
                modifier = tabModifier
                    .heightIn(min = SmjAppSpacing.space48)
                    .testTag("${testTagPrefix}_metric:${metric.name}")
                    .selectable(
                        selected = isSelected,
                        role = Role.Tab,
                        onClick = { onSelected(metric) },
                    ),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = if (isSelected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSurface,
                border = BorderStroke(1.dp, if (isSelected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle),
            ) {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier.padding(horizontal = SmjAppSpacing.space12),
                ) {
                    Text(
                        text = stringResource(metric.labelRes),
                        style = SmjAppTextStyles.label.copy(
                            color = if (isSelected) SmjAppColors.actionPrimary else SmjAppColors.textPrimary,
                        ),
                        maxLines = 1,
                    )
                }
            }
        }
    }

    if (vertical) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            tabs(Modifier.fillMaxWidth())
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            verticalAlignment = Alignment.Top,
        ) {
            tabs(Modifier.weight(1f))
        }
    }
}

/**
 * Turns a breakdown row into a chart series for the chosen metric. Month keys come from the
 * current year's months only. The previous months are mapped as they are, and annualChartGeometry
 * later reads them by index up to the current month count, filling gaps with 0.
 */
internal fun AnnualBusinessBreakdownRow.annualAnalysisSeries(
    metric: AnnualAnalysisMetric,
    previousAvailable: Boolean,
): AnnualComparisonSeries = AnnualComparisonSeries(
    monthKeys = currentMonths.map { it.monthKey },
    current = currentMonths.map { it.annualAnalysisValue(metric) },
    previous = previousMonths.map { it.annualAnalysisValue(metric) },
    previousAvailable = previousAvailable,
)

/**
 * Picks the value the chart plots for a month: expected income, the order count as a Double, or
 * the average unit price.
 */
internal fun AnnualBusinessMonthMetric.annualAnalysisValue(
    metric: AnnualAnalysisMetric,
): Double = when (metric) {
    AnnualAnalysisMetric.Income -> expectedIncome
    AnnualAnalysisMetric.Orders -> orderCount.toDouble()
    AnnualAnalysisMetric.AverageUnitPrice -> averageUnitPrice
}

/**
 * Turns a series into chart fractions. Both lines share one maximum so they can be compared, and
 * when previous data is unavailable its values are zeroed so they do not stretch the scale. For
 * example, current [2, 4] and previous [8, 1] give a maximum of 8, so the current points get
 * yRatio 0.25 and 0.5. Missing entries, NaN and negatives count as 0, and an all-zero or empty
 * series uses a maximum of 1 so the division never divides by zero.
 */
internal fun annualChartGeometry(series: AnnualComparisonSeries): AnnualChartGeometry {
    val pointCount = series.monthKeys.size
    val currentValues = (0 until pointCount)
        .map { index -> series.current.getOrNull(index).annualChartValue() }
    val previousValues = (0 until pointCount)
        .map { index ->
            if (series.previousAvailable) series.previous.getOrNull(index).annualChartValue() else 0.0
        }
    val maxValue = (currentValues + previousValues).maxOrNull()?.takeIf { it > 0.0 } ?: 1.0

    // Spreads the values evenly across the x axis and scales them into 0..1 against maxValue.
    fun points(values: List<Double>): List<AnnualChartPoint> = values.mapIndexed { index, value ->
        AnnualChartPoint(
            xFraction = when {
                // The first and last months touch the plot edges: with 12 months, index 3 sits at
                // 3/11 ≈ 0.27 of the width. A single month is centred at 0.5.
                pointCount <= 0 -> 0f
                pointCount == 1 -> 0.5f
                else -> index.toFloat() / (pointCount - 1)
            },
            yRatio = (value / maxValue)
                .takeIf { it.isFinite() }
                ?.toFloat()
                ?.coerceIn(0f, 1f)
                ?: 0f,
        )
    }

    return AnnualChartGeometry(
        sharedMax = maxValue,
        current = points(currentValues),
        previous = points(previousValues),
    )
}

/**
 * Builds one month's sentence for the tooltip and the spoken description. It returns an empty
 * string when the index has no key or the key's last part is not a number; a key ending in "-07"
 * gives month 7. Values pass through annualChartValue, so missing or negative entries read as 0,
 * and the change text comes from annualComparisonText.
 */
internal fun annualChartTooltip(
    series: AnnualComparisonSeries,
    index: Int,
    valueFormatter: (Double) -> String
): String {
    // Month number is the part after the last '-' of the month key
    val month = series.monthKeys.getOrNull(index)
        ?.substringAfterLast('-')
        ?.toIntOrNull() ?: return ""
    val current = series.current.getOrNull(index).annualChartValue()
    val previous = series.previous.getOrNull(index).annualChartValue()
    val comparison = annualComparisonText(
        AnnualComparison(current = current, previous = previous, previousAvailable = series.previousAvailable)
    )
    // Without previous data the sentence stops after the current value and shows 上年暂无数据 instead of
    // a comparison.
    return if (series.previousAvailable) {
        "${month}月 本年 ${valueFormatter(current)} 上年 ${valueFormatter(previous)} $comparison"
    } else {
        "${month}月 本年 ${valueFormatter(current)} 上年暂无数据"
    }
}

/**
 * Puts the comparison chart in a surface card whose test tag includes the chart's tag.
 */
@Composable
internal fun AnnualTrendCard(
    title: String,
    subtitle: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTestTag: String,
    animationKey: Any?,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_chart_card:$chartTestTag")
    ) {
        AnnualComparisonLineChart(
            title = title,
            subtitle = subtitle,
            series = series,
            valueFormatter = valueFormatter,
            chartTestTag = chartTestTag,
            animationKey = animationKey,
            startAnimations = startAnimations,
            animationRegistry = animationRegistry
        )
    }
}

// Annual comparison line chart: draws the current and previous year series with their
// legends, axis labels and the tooltip of the selected month.
@Composable
internal fun AnnualComparisonLineChart(
    title: String,
    subtitle: String,
    series: AnnualComparisonSeries,
    valueFormatter: (Double) -> String,
    chartTestTag: String,
    animationKey: Any? = null,
    startAnimations: Boolean = false,
    animationRegistry: AnnualAnimationRegistry? = null,
) {
    // Geometry is recomputed only when the series changes. The totals sum only the first
    // monthKeys.size values of each list, so extra trailing entries are left out.
    val geometry = remember(series) { annualChartGeometry(series) }
    val currentTotal = remember(series.current, series.monthKeys) {
        annualChartSum(series.current.take(series.monthKeys.size))
    }
    val previousTotal = remember(series.previous, series.monthKeys) {
        annualChartSum(series.previous.take(series.monthKeys.size))
    }
    // Without a reveal key the chart is shown fully drawn.
    val revealProgress = if (animationKey == null) {
        1f
    } else {
        // When a key is supplied a registry is required; a null registry makes checkNotNull throw
        // IllegalStateException during composition.
        rememberAnnualChartRevealProgress(
            animationKey = animationKey,
            startWhen = startAnimations,
            animationRegistry = checkNotNull(animationRegistry),
        )
    }
    // The legend totals grow with the reveal, so at 40% progress a total of 500 shows 200.
    val visibleCurrentTotal = annualAnimatedValue(currentTotal, revealProgress)
    val visiblePreviousTotal = annualAnimatedValue(previousTotal, revealProgress)
    // The spoken description uses the final totals, not the animated ones, and then appends each
    // month's tooltip sentence. The previous total is mentioned only when previous data is
    // available.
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
    // -1 means no month is selected, and keying on series clears the selection whenever new data
    // arrives.
    var selectedMonthIndex by remember(series) { mutableIntStateOf(-1) }

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        val fontScale = density.fontScale
        // The adaptive layout stacks the two legends vertically. Whether axis labels are staggered
        // is decided by the shared statistics axis rule from the same width and font scale.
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
            if (adaptiveLayout) {
                Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
                    AnnualComparisonLineChartCurrentLegend(valueFormatter, visibleCurrentTotal, chartTestTag)
                    AnnualComparisonLineChartPreviousLegend(series, valueFormatter, visiblePreviousTotal, chartTestTag)
                }
            } else {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AnnualComparisonLineChartCurrentLegend(valueFormatter, visibleCurrentTotal, chartTestTag)
                    AnnualComparisonLineChartPreviousLegend(series, valueFormatter, visiblePreviousTotal, chartTestTag)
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
                    // The plot area is inset 8 dp at the sides and top and 18 dp at the bottom.
                    // The 8 dp side margin is repeated in the tap handler and the marker overlay,
                    // so all three must change together. Width and height are kept at least 1 px
                    // so a very small canvas still yields a positive plot size.
                    val left = 8.dp.toPx()
                    val right = size.width - 8.dp.toPx()
                    val top = 8.dp.toPx()
                    val bottom = size.height - 18.dp.toPx()
                    val width = (right - left).coerceAtLeast(1f)
                    val height = (bottom - top).coerceAtLeast(1f)
                    // Four gridlines split the plot into thirds. With a 300 px tall plot they fall
                    // at top + 0, 100, 200 and 300 px, so the last one lies on the baseline.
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
                    // The reveal clips everything to the right of this x: with left 8 px, width
                    // 300 px and progress 0.5, drawing stops at 158 px. The clip reaches 2 dp
                    // below the baseline, so the lower half of a line stroke lying on the baseline
                    // stays visible.
                    val revealRight = left + width * revealProgress.coerceIn(0f, 1f)
                    clipRect(
                        left = left,
                        top = top,
                        right = revealRight,
                        bottom = bottom + 2.dp.toPx(),
                        clipOp = ClipOp.Intersect,
                    ) {
                        // The dashed previous-year line needs two points to form a curve. It is
                        // drawn before the current year, so the current line stays on top.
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
                        // Previous-year markers are hollow: a surface-coloured disc is drawn
                        // first, then a tertiary ring, so the disc covers the dashed line inside
                        // the ring. They are drawn even when there is only one point.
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
                        // The fill reuses the curve, runs straight down to the baseline at the
                        // last x, back along the baseline to the first x, and closes. The gradient
                        // therefore covers only the area under the line, fading from 24% primary
                        // at the top of the plot to transparent at the baseline.
                        if (currentPoints.size > 1) {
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
                            drawPath(
                                path = annualSmoothPath(currentPoints),
                                color = SmjAppColors.actionPrimary,
                                style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round),
                            )
                        }
                        // Current-year markers are solid primary dots with a thin surface-coloured
                        // ring. They are drawn last, so they sit above both lines and the fill,
                        // and a single month still gets its dot.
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
                // A transparent layer over the canvas takes the taps and hosts the marker.
                // pointerInput is keyed on series, so the tap handler restarts only when the data
                // changes.
                BoxWithConstraints(
                    Modifier
                        .matchParentSize()
                        .pointerInput(series) {
                            annualTooltipInput(series, density, selectedMonthIndex) { selectedMonthIndex = it }
                        },
                ) {
                    annualTooltipOverlay(series, chartTestTag, valueFormatter, selectedMonthIndex)
                }
            }
            // Axis labels use the month number from each key. A key with no numeric suffix falls
            // back to its position, so such a key at index 0 reads 1月.
            StatisticsChartAxisLabels(
                labels = series.monthKeys.mapIndexed { index, monthKey ->
                    "${monthKey.substringAfterLast('-').toIntOrNull() ?: index + 1}月"
                },
                stacked = staggeredLabels,
                testTagPrefix = "annual_chart_axis:$chartTestTag",
            )
            // The tooltip line appears under the axis only while the selected index is valid for
            // the current month list.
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
 * Maps a tap to the nearest month, using the same 8dp side margins as the plot.
 */
private suspend fun PointerInputScope.annualTooltipInput(
    series: AnnualComparisonSeries,
    density: Density,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
) {
    // Converts a tap's x position into a month index. At density 1 with a 316 px wide box, the
    // margin is 8 px and the plot 300 px; a tap at x 158 gives fraction 0.5, and with 12 months
    // 0.5 × 11 = 5.5 rounds to index 6. Taps in the margins clamp to the first or last month, a
    // single month always maps to 0, and an empty series ignores taps.
    detectTapGestures { offset ->
        if (series.monthKeys.isEmpty()) return@detectTapGestures
        val margin = with(density) { 8.dp.toPx() }
        val plotWidth = (size.width - margin * 2f).coerceAtLeast(1f)
        val fraction = ((offset.x - margin) / plotWidth).coerceIn(0f, 1f)
        val index = if (series.monthKeys.size == 1) 0 else (fraction * series.monthKeys.lastIndex).roundToInt()
        // The callback fires only when the computed index differs from the selectedIndex captured
        // when the handler started.
        if (index != selectedIndex) onSelected(index)
    }
}

/**
 * Marks the selected month with a vertical guide line; nothing is drawn without a selection.
 */
@Composable
private fun BoxWithConstraintsScope.annualTooltipOverlay(
    series: AnnualComparisonSeries,
    chartTestTag: String,
    valueFormatter: (Double) -> String,
    selectedIndex: Int,
) {
    if (selectedIndex !in series.monthKeys.indices) return
    val margin = 8.dp
    // Positions the marker with the same arithmetic as the canvas, in dp: the margin plus the plot
    // width times the point's x fraction, using 0.5 for a single month as annualChartGeometry
    // does. The guide is 1 dp wide, spans the full height, and carries the tooltip sentence as its
    // spoken description.
    val plotWidth = (maxWidth - margin * 2).coerceAtLeast(0.dp)
    val fraction = if (series.monthKeys.size <= 1) 0.5f else selectedIndex.toFloat() / series.monthKeys.lastIndex
    Box(
        modifier = Modifier
            .offset(x = margin + plotWidth * fraction)
            .width(1.dp)
            .fillMaxHeight()
            .background(SmjAppColors.borderDefault)
            .testTag("annual_chart_marker:$chartTestTag")
            .semantics { contentDescription = annualChartTooltip(series, selectedIndex, valueFormatter) },
    )
}

/**
 * Converts fractions to pixels. y is flipped because canvas y grows downward, so yRatio 1 lands on
 * the top edge (bottom − height) and 0 on the baseline.
 */
private fun List<AnnualChartPoint>.chartOffsets(
    left: Float,
    width: Float,
    bottom: Float,
    height: Float,
): List<Offset> = map { point ->
    Offset(left + width * point.xFraction, bottom - height * point.yRatio)
}

/**
 * A legend entry with a 24 × 4 dp sample line, dashed 5 dp on and 4 dp off when requested, to echo
 * the previous-year line's 6/5 dp dashes.
 */
@Composable
internal fun AnnualChartLegend(
    label: String,
    color: Color,
    dashed: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        modifier = modifier,
    ) {
        Canvas(modifier = Modifier.size(width = 24.dp, height = 4.dp)) {
            drawLine(
                color = color,
                start = Offset(x = 0f, y = size.height / 2),
                end = Offset(x = size.width, y = size.height / 2),
                strokeWidth = 2.dp.toPx(),
                pathEffect = if (dashed) {
                    PathEffect.dashPathEffect(
                        intervals = floatArrayOf(5.dp.toPx(), 4.dp.toPx()),
                        phase = 0f,
                    )
                } else {
                    null
                },
            )
        }
        Text(text = label, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.micro)
    }
}

// Connects the points with cubic curves whose control points sit at the horizontal midpoint
// between neighbours, giving a smooth line that passes through every point.
private fun annualSmoothPath(points: List<Offset>): Path {
    val path = Path()
    // An empty list gives an empty path. A single point only moves the pen, so stroking it draws
    // nothing, which is why the chart checks for more than one point before drawing lines.
    if (points.isEmpty()) return path
    path.moveTo(points.first().x, points.first().y)
    for (index in 1 until points.size) {
        val previous = points[index - 1]
        val current = points[index]
        // The first control point keeps the previous y and the second the current y, so the curve
        // is flat at every point and its y moves only between the two end values. It never
        // overshoots above or below the data and stays inside the plot.
        val controlMidX = (previous.x + current.x) / 2f
        path.cubicTo(
            controlMidX,
            previous.y,
            controlMidX,
            current.y,
            current.x,
            current.y,
        )
    }
    return path
}

/**
 * Seven count-ups for the profit card, all 500 ms. Total cost and its ratio share stagger 1, so
 * they move together. Ratios animate the same way as amounts, and as with amounts any negative
 * target shows as 0. The measured BoxWithConstraints scope is passed to the content explicitly as
 * scope.
 */
@Composable
internal fun AnnualProfitCard(
    presentation: AnnualStatisticsPresentation,
    animate: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    val palette = annualProfitColors()
    val expectedProfitAnimated = rememberAnnualCountUpValue(
        targetValue = presentation.expectedProfitAmount,
        animationKey = "${presentation.year}:expected_profit",
        startWhen = animate,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = 0,
        animationRegistry = animationRegistry,
    )
    val totalCostAnimated = rememberAnnualCountUpValue(
        targetValue = presentation.totalCostAmount,
        animationKey = "${presentation.year}:total_cost",
        startWhen = animate,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = 1,
        animationRegistry = animationRegistry,
    )
    val totalCostRatioAnimated = rememberAnnualCountUpValue(
        targetValue = presentation.totalCostRatio,
        animationKey = "${presentation.year}:total_cost_ratio",
        startWhen = animate,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = 1,
        animationRegistry = animationRegistry,
    )
    val takeHomeRatioAnimated = rememberAnnualCountUpValue(
        targetValue = presentation.expectedTakeHomeRatio,
        animationKey = "${presentation.year}:take_home_ratio",
        startWhen = animate,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = 2,
        animationRegistry = animationRegistry,
    )
    val rebateCostAnimated = rememberAnnualCountUpValue(
        targetValue = presentation.rebateCostAmount,
        animationKey = "${presentation.year}:rebate_cost",
        startWhen = animate,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = 3,
        animationRegistry = animationRegistry,
    )
    val commissionCostAnimated = rememberAnnualCountUpValue(
        targetValue = presentation.commissionCostAmount,
        animationKey = "${presentation.year}:commission_cost",
        startWhen = animate,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = 4,
        animationRegistry = animationRegistry,
    )
    val otherCostAnimated = rememberAnnualCountUpValue(
        targetValue = presentation.otherCostAmount,
        animationKey = "${presentation.year}:other_cost",
        startWhen = animate,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = 5,
        animationRegistry = animationRegistry,
    )
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_profit_card"),
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            AnnualProfitCardContent(
                scope = this,
                presentation = presentation,
                expectedProfit = expectedProfitAnimated,
                totalCost = totalCostAnimated,
                totalCostRatio = totalCostRatioAnimated,
                takeHomeRatio = takeHomeRatioAnimated,
                rebateCost = rebateCostAnimated,
                commissionCost = commissionCostAnimated,
                otherCost = otherCostAnimated,
                colors = palette,
            )
        }
    }
}

/**
 * Draws the profit composition pie. Each part's share, taken as a fraction of the circle, becomes
 * its sweep, so 0.4 draws 144°, and negative or NaN shares draw nothing. The four-colour palette
 * cycles by index, and the spoken summary lists each part's amount and its ratio text.
 */
@Composable
internal fun AnnualProfitPie(
    composition: List<AnnualStatisticsComposition>,
    palette: List<Color>,
) {
    val summary = remember(composition) {
        buildString {
            append("利润构成")
            composition.forEach { part ->
                append("；")
                append("${part.name} ${annualMoney(part.amount)} ${annualRatio(part.share)}")
            }
        }
    }
    Canvas(
        modifier = Modifier
            .size(SmjAppSizes.statisticsProfitPie)
            .testTag("annual_profit_pie")
            .semantics { contentDescription = summary },
    ) {
        // Slices start at the top and follow each other by their share of the full circle.
        var startAngle = -90f
        composition.forEachIndexed { index, part ->
            val sweep = (part.share.annualChartValue() * 360.0).toFloat().coerceIn(0f, 360f)
            drawArc(
                color = palette[index % palette.size],
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = true,
            )
            startAngle += sweep
        }
    }
}

/**
 * Shows one legend row per part, coloured by the same index rotation as AnnualProfitPie, so each
 * dot matches its slice.
 */
@Composable
internal fun AnnualProfitLegendList(
    composition: List<AnnualStatisticsComposition>,
    palette: List<Color>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        composition.forEachIndexed { index, part ->
            AnnualProfitLegendRow(
                composition = part,
                color = palette[index % palette.size],
                modifier = Modifier.testTag("annual_profit_legend:${part.name}"),
            )
        }
    }
}

/**
 * Draws a dot, then the part name above its amount and ratio; the text column takes the rest of
 * the row.
 */
@Composable
private fun AnnualProfitLegendRow(
    composition: AnnualStatisticsComposition,
    color: Color,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(SmjAppSpacing.space8)
                .background(color, CircleShape)
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = composition.name,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.caption
            )
            Text(
                text = "${annualMoney(composition.amount)} · ${annualRatio(composition.share)}",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.micro
            )
        }
    }
}

/**
 * Four colours, so a fifth profit part reuses the first.
 */
private fun annualProfitColors(): List<Color> = listOf(
    SmjAppColors.actionPrimary,
    SmjAppColors.stateWarning,
    SmjAppColors.businessAssist,
    SmjAppColors.stateNeutral
)

/**
 * Cleans up a chart number: null, NaN, either infinity and negatives all become 0. For example,
 * -3.0 gives 0.0 and 12.5 stays 12.5.
 */
private fun Double?.annualChartValue(): Double {
    val safeValue = takeUnless { it?.isInfinite() == true || it?.isNaN() == true } ?: 0.0
    return safeValue.coerceAtLeast(0.0)
}

/**
 * Sums the cleaned values and caps the total at Double.MAX_VALUE instead of letting it become
 * infinite. For example, [1.0, -2.0, NaN, 3.0] totals 4.0.
 */
private fun annualChartSum(values: List<Double>): Double {
    return values.fold(0.0) { total, value ->
        (total + value.annualChartValue()).takeUnless { it.isInfinite() || it.isNaN() } ?: Double.MAX_VALUE
    }
}

/**
 * Lays tiles out in rows of 1 to 3 columns, so a requested 0 becomes 1 and 5 becomes 3. Five tiles
 * at three columns give a row of three, then a row of two plus one spacer.
 */
@Composable
internal fun AnnualMetricGrid(
    items: List<AnnualMetricTileSpec>,
    columnCount: Int
) {
    val safeColumns = columnCount.coerceIn(1, 3)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)
    ) {
        items.chunked(safeColumns).forEach { rowTiles ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.Top
            ) {
                rowTiles.forEach { tile ->
                    AnnualMetricTile(
                        label = tile.label,
                        value = tile.value,
                        comparison = tile.deltaText,
                        metricTag = tile.tag,
                        modifier = Modifier.weight(1f),
                        valueColor = tile.valueColor
                    )
                }
                // Pad the last row so its tiles keep the same width as the full rows.
                repeat(safeColumns - rowTiles.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A large metric block for a headline value. Its outer tag uses the same annual_metric_tile prefix
 * as the grid tiles. highlight switches to the bigger metric style and is the only case in which
 * the comparison line gets its own test tag.
 */
@Composable
internal fun AnnualHeadlineMetric(
    label: String,
    value: String,
    comparison: String,
    comparisonTestTag: String,
    highlight: Boolean,
    modifier: Modifier = Modifier,
    valueAlignment: Alignment.Horizontal = Alignment.Start
) {
    Column(
        modifier = modifier.testTag("annual_metric_tile:$comparisonTestTag"),
        horizontalAlignment = valueAlignment
    ) {
        Text(
            text = label,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.cardTitle
        )
        Text(
            text = value,
            modifier = Modifier.testTag("annual_metric_value:$comparisonTestTag"),
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.bold,
            style = if (highlight) SmjAppTextStyles.metric else SmjAppTextStyles.sectionTitle
        )
        Text(
            text = comparison,
            modifier = if (highlight) Modifier.testTag("annual_metric_comparison:$comparisonTestTag") else Modifier,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption
        )
    }
}

/**
 * A grid tile with a minimum height and a centred label, value and optional comparison. A null
 * comparison removes that line entirely, and valueColor lets callers colour the value.
 */
@Composable
private fun AnnualMetricTile(
    label: String,
    value: String,
    comparison: String?,
    metricTag: String,
    modifier: Modifier = Modifier,
    valueColor: Color = SmjAppColors.textPrimary
) {
    Surface(
        modifier = modifier
            .heightIn(min = SmjAppSizes.statisticsMetricTileMinHeight)
            .testTag("annual_metric_tile:$metricTag"),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSubtle
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = label,
                color = SmjAppColors.textSecondary,
                textAlign = TextAlign.Center,
                style = SmjAppTextStyles.caption
            )
            Text(
                text = value,
                modifier = Modifier.testTag("annual_metric_value:$metricTag"),
                color = valueColor,
                fontWeight = OemFontWeights.bold,
                textAlign = TextAlign.Center,
                style = SmjAppTextStyles.cardTitle
            )
            comparison?.let {
                Text(
                    text = it,
                    color = SmjAppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = SmjAppTextStyles.micro
                )
            }
        }
    }
}
