/*
 * Draws a month's business breakdown as Compose UI: a composition card for one order dimension,
 * and a profit composition pie with a legend. The composition card keeps an Income/Orders mode in
 * saveable state. From the rows and that mode it derives pie slices and percent labels, and draws
 * a pie and legend from them. Below that sits a table of every row, and tapping a row reports it
 * as a dimension filter. Both pies and both legends pick colours from one shared palette by slice
 * position, so each legend dot matches its arc. Available width and font scale decide whether pie
 * and legend sit side by side or stacked, and whether the table uses columns or stacked rows.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.ranges.coerceIn
import kotlin.ranges.coerceAtLeast
import kotlin.text.removeSuffix

/**
 * Slice colours are picked as index % size. With six entries, the seventh slice reuses the first
 * colour. Pies and legends index this list the same way, which is what keeps a dot and its arc the
 * same colour.
 */
private val MonthlyBusinessPieColors = listOf(
    SmjAppColors.actionPrimary,
    SmjAppColors.brandAccentTeal,
    SmjAppColors.businessAssist,
    SmjAppColors.stateWarning,
    SmjAppColors.stateSuccess,
    SmjAppColors.stateNeutral,
)

/**
 * Shows the mode switch, then either the empty-month message or a pie with legend followed by the
 * clickable table. Clicks go out through onRowClick as a filter built from the dimension and the
 * row name.
 */
@Composable
internal fun MonthlyBusinessCompositionCard(
    title: String,
    rows: List<MonthlyBusinessBreakdownRow>,
    dimension: StatisticsOrderDimension,
    onRowClick: (StatisticsOrderDimensionFilter) -> Unit,
) {
    // Keyed on title and dimension, so switching to another dimension or title resets the mode to
    // Income. A configuration change keeps the current choice.
    var mode by rememberSaveable(title, dimension) {
        mutableStateOf(MonthlyBusinessCompositionMode.Income)
    }

    // Primary metric of the selected mode descending, then the other metric descending, then name.
    val sortedRows = remember(rows, mode) {
        // Example in Income mode: A(¥500, 2 orders) and B(¥500, 5 orders) tie on income, so B
        // comes first on order count. Only a full tie on both metrics falls back to ascending
        // name.
        when (mode) {
            MonthlyBusinessCompositionMode.Income -> rows.sortedWith(
                compareByDescending<MonthlyBusinessBreakdownRow> { it.expectedIncome }
                    .thenByDescending { it.orderCount }
                    .thenBy { it.name },
            )
            MonthlyBusinessCompositionMode.Orders -> rows.sortedWith(
                compareByDescending<MonthlyBusinessBreakdownRow> { it.orderCount }
                    .thenByDescending { it.expectedIncome }
                    .thenBy { it.name },
            )
        }
    }
    // Slices are rebuilt from the unsorted rows whenever rows or mode change. The labels depend
    // only on the slices, so they follow automatically.
    val slices = remember(rows, mode) { monthlyBusinessPieSlices(rows, mode, 5) }
    val percentLabels = remember(slices) { monthlyVisiblePercentLabels(slices) }
    // Font scale is read once here and used by both layout decisions below: pie and legend, then
    // the table.
    val fontScale = LocalDensity.current.fontScale

    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("monthly_business_card:${dimension.name}"),
    ) {
        Text(
            text = title,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.cardTitle,
            fontWeight = OemFontWeights.semiBold,
        )
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))

        MonthlyBusinessModeSwitch(
            dimension = dimension,
            selected = mode,
            onSelected = { mode = it },
        )
        Spacer(modifier = Modifier.height(SmjAppSpacing.space16))

        // The card also falls back to the empty message when rows exist but no slices came out of
        // them. In that case neither pie nor table is drawn.
        if (rows.isEmpty() || slices.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 120.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "本月暂无相关订单",
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.body,
                )
            }
        } else {
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Wrapping pie and legend as composable lambdas lets the same content go into
                // either the Row or the Column branch without repeating the call arguments.
                val pie = @Composable {
                    MonthlyBusinessPie(
                        title = title,
                        dimension = dimension,
                        mode = mode,
                        slices = slices,
                        percentLabels = percentLabels,
                    )
                }
                val legend = @Composable {
                    MonthlyBusinessLegend(
                        slices = slices,
                        percentLabels = percentLabels,
                        mode = mode,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Side by side only when there is enough width and the font is not enlarged.
                val useRow = maxWidth >= 300.dp && fontScale <= 1.3f
                // Example: 320dp at font scale 1.0 gives a row. The same width at scale 1.5 gives
                // a column, and so does 280dp at any scale.
                if (useRow) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        pie()
                        legend()
                    }
                } else {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    ) {
                        pie()
                        legend()
                    }
                }
            }

            Spacer(modifier = Modifier.height(SmjAppSpacing.space16))

            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                // When the adaptive layout is chosen, the column header and dividers are left out
                // and each row stacks its name above its three metrics.
                val adaptive = annualUsesAdaptiveLayout(maxWidth, fontScale)
                Column(modifier = Modifier.fillMaxWidth()) {
                    if (!adaptive) {
                        MonthlyBusinessTableHeader(dimension = dimension)
                    }
                    // The table walks sortedRows, not slices, so it lists every row in the current
                    // mode's order. Each click lambda captures its own row.
                    sortedRows.forEachIndexed { index, row ->
                        MonthlyBusinessTableRow(
                            row = row,
                            dimension = dimension,
                            adaptive = adaptive,
                            onClick = { onRowClick(row.toDimensionFilter(dimension)) },
                        )
                        if (!adaptive) {
                            // The index in the tag is the row's position in the sorted order. It
                            // changes when the mode changes.
                            Divider(
                                color = SmjAppColors.divider,
                                thickness = 1.dp,
                                modifier = Modifier.testTag(
                                    "monthly_business_divider:${dimension.name}:$index",
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A two-way segmented control. Every entry of the mode enum gets one equal-width tab, and tapping
 * a tab only reports it through onSelected; the caller owns the selection.
 */
@Composable
private fun MonthlyBusinessModeSwitch(
    dimension: StatisticsOrderDimension,
    selected: MonthlyBusinessCompositionMode,
    onSelected: (MonthlyBusinessCompositionMode) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = SmjAppColors.backgroundSubtle,
                shape = RoundedCornerShape(SmjAppRadii.control),
            )
            .padding(SmjAppSpacing.space4),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
        verticalAlignment = Alignment.Top,
    ) {
        // Tabs appear in the enum's declaration order. Each tab gets weight 1f, so they split the
        // width evenly.
        MonthlyBusinessCompositionMode.entries.forEach { mode ->
            val isSelected = mode == selected
            Surface(
                onClick = { onSelected(mode) },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = SmjAppSizes.touchTarget)
                    .testTag("monthly_business_mode:${dimension.name}:${mode.name}")
                    .semantics {
                        // Each tab is marked as a selected or unselected tab for accessibility
                        // services, matching the highlighted background.
                        this.selected = isSelected
                        role = Role.Tab
                    },
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = if (isSelected) SmjAppColors.actionPrimarySoft else Color.Transparent,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = mode.displayLabel(),
                        color = if (isSelected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                        style = SmjAppTextStyles.label,
                        fontWeight = if (isSelected) OemFontWeights.bold else OemFontWeights.medium,
                    )
                }
            }
        }
    }
}

@Composable
private fun MonthlyBusinessPie(
    title: String,
    dimension: StatisticsOrderDimension,
    mode: MonthlyBusinessCompositionMode,
    slices: List<MonthlyStatisticsComposition>,
    percentLabels: List<String>,
) {
    // Builds one spoken summary: title, mode label and the suffix with no separators between them,
    // then each slice. Example: title "平台" in Income mode with one slice gives "平台收入构成；抖音 ¥1,200
    // 40%".
    val contentDescription = remember(title, mode, slices, percentLabels) {
        buildString {
            append(title)
            append(mode.displayLabel())
            append("构成")
            slices.forEachIndexed { index, slice ->
                append("；")
                append(slice.name)
                append(" ")
                append(mode.accessibleAmount(slice.amount))
                append(" ")
                // percentLabels is indexed by slice position, so it needs at least as many entries
                // as slices.
                append(percentLabels[index])
            }
        }
    }
    Canvas(
        modifier = Modifier
            .size(120.dp)
            .testTag("monthly_business_pie:${dimension.name}")
            .semantics { this.contentDescription = contentDescription },
    ) {
        // An angle of -90 degrees points to 12 o'clock. Positive sweeps run clockwise from there.
        var startAngle = -90f
        slices.forEachIndexed { index, slice ->
            val sweep = if ((slice.share * 360.0).isFinite()) {
                (slice.share * 360.0).toFloat().coerceIn(0f, 360f)
            } else {
                0f
            }
            drawArc(
                color = MonthlyBusinessPieColors[index % MonthlyBusinessPieColors.size],
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = true,
            )
            // Each arc starts where the previous one ended. The slices are therefore laid out in
            // list order around the circle.
            startAngle += sweep
        }
    }
}

/**
 * One line per slice: colour dot, name taking the spare width, amount text for the mode, and the
 * percent label at the same index as the slice.
 */
@Composable
private fun MonthlyBusinessLegend(
    slices: List<MonthlyStatisticsComposition>,
    percentLabels: List<String>,
    mode: MonthlyBusinessCompositionMode,
    modifier: Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        slices.forEachIndexed { index, slice ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(SmjAppSpacing.space8)
                        .background(
                            color = MonthlyBusinessPieColors[index % MonthlyBusinessPieColors.size],
                            shape = CircleShape,
                        ),
                )
                Text(
                    text = slice.name,
                    modifier = Modifier.weight(1f),
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.caption,
                )
                // Shows a money string in Income mode and a truncated order count in Orders mode,
                // both built by visibleAmount.
                Text(
                    text = mode.visibleAmount(slice.amount),
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
                Text(
                    text = percentLabels[index],
                    color = SmjAppColors.actionPrimary,
                    style = SmjAppTextStyles.caption,
                    fontWeight = OemFontWeights.semiBold,
                )
            }
        }
    }
}

/**
 * The column weights 1.25, 1, 0.8 and 1 must match the ones in MonthlyBusinessTableRow's
 * non-adaptive branch, or header and values stop lining up.
 */
@Composable
private fun MonthlyBusinessTableHeader(dimension: StatisticsOrderDimension) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SmjAppColors.backgroundSubtle)
            .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MonthlyBusinessTableCell(
            text = dimension.columnLabel(),
            weight = 1.25f,
            alignment = Alignment.CenterStart,
            emphasize = false,
        )
        MonthlyBusinessTableCell("收入", weight = 1f, alignment = Alignment.CenterEnd, emphasize = false)
        MonthlyBusinessTableCell("订单数", weight = 0.8f, alignment = Alignment.CenterEnd, emphasize = false)
        MonthlyBusinessTableCell("平均单价", weight = 1f, alignment = Alignment.CenterEnd, emphasize = false)
    }
}

/**
 * Renders one clickable table row, either as four weighted cells or, when adaptive, as the name
 * above three equal metric blocks. Screen readers get the same description in both forms.
 */
@Composable
private fun MonthlyBusinessTableRow(
    row: MonthlyBusinessBreakdownRow,
    dimension: StatisticsOrderDimension,
    adaptive: Boolean,
    onClick: () -> Unit,
) {
    val dimensionLabel = dimension.columnLabel()
    // Example for a platform row: "平台 X，收入 ¥1,200，订单数 3 单，平均单价 ¥400". Money goes through
    // monthlyBusinessMoney, so negative or non-finite values read as ¥0.
    val contentDescription = remember(row, dimensionLabel) {
        buildString {
            append(dimensionLabel)
            append(" ")
            append(row.name)
            append("，")
            append("收入 ")
            append(monthlyBusinessMoney(row.expectedIncome))
            append("，")
            append("订单数 ")
            append(row.orderCount)
            append(" 单，")
            append("平均单价 ")
            append(monthlyBusinessMoney(row.averageUnitPrice))
        }
    }
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget)
            .testTag("monthly_business_row:${dimension.name}:${row.name}")
            .semantics { this.contentDescription = contentDescription },
        color = Color.Transparent,
    ) {
        // The adaptive branch gives each metric a third of the width under the row name, with its
        // own label, because no header is drawn in this layout.
        if (adaptive) {
            Column(
                modifier = Modifier.padding(
                    horizontal = SmjAppSpacing.space8,
                    vertical = SmjAppSpacing.space8,
                ),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            ) {
                Text(
                    text = row.name,
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.label,
                    fontWeight = OemFontWeights.semiBold,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                    verticalAlignment = Alignment.Top,
                ) {
                    MonthlyBusinessAdaptiveMetric(
                        label = "收入",
                        value = monthlyBusinessMoney(row.expectedIncome),
                        modifier = Modifier.weight(1f),
                    )
                    MonthlyBusinessAdaptiveMetric(
                        label = "订单数",
                        value = "${row.orderCount} 单",
                        modifier = Modifier.weight(1f),
                    )
                    MonthlyBusinessAdaptiveMetric(
                        label = "平均单价",
                        value = monthlyBusinessMoney(row.averageUnitPrice),
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        } else {
            // Only the name cell is emphasized, so it is drawn darker and heavier than the three
            // metric cells.
            Row(
                modifier = Modifier.padding(
                    horizontal = SmjAppSpacing.space8,
                    vertical = SmjAppSpacing.space8,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MonthlyBusinessTableCell(
                    text = row.name,
                    weight = 1.25f,
                    alignment = Alignment.CenterStart,
                    emphasize = true,
                )
                MonthlyBusinessTableCell(
                    text = monthlyBusinessMoney(row.expectedIncome),
                    weight = 1f,
                    alignment = Alignment.CenterEnd,
                    emphasize = false,
                )
                MonthlyBusinessTableCell(
                    text = "${row.orderCount} 单",
                    weight = 0.8f,
                    alignment = Alignment.CenterEnd,
                    emphasize = false,
                )
                MonthlyBusinessTableCell(
                    text = monthlyBusinessMoney(row.averageUnitPrice),
                    weight = 1f,
                    alignment = Alignment.CenterEnd,
                    emphasize = false,
                )
            }
        }
    }
}

/**
 * Must be called inside a Row, since the weight applies in RowScope. Text aligns to the end only
 * when alignment equals CenterEnd; any other alignment gives start-aligned text. Long values wrap
 * to two lines and then end with an ellipsis.
 */
@Composable
private fun RowScope.MonthlyBusinessTableCell(
    text: String,
    weight: Float,
    alignment: Alignment,
    emphasize: Boolean = false,
) {
    Box(
        modifier = Modifier.weight(weight),
        contentAlignment = alignment,
    ) {
        Text(
            text = text,
            color = if (emphasize) SmjAppColors.textPrimary else SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
            fontWeight = if (emphasize) OemFontWeights.semiBold else OemFontWeights.medium,
            textAlign = if (alignment == Alignment.CenterEnd) TextAlign.End else TextAlign.Start,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Small caption label above a bold value. The caller passes the weight modifier that sizes it
 * within the row.
 */
@Composable
private fun MonthlyBusinessAdaptiveMetric(
    label: String,
    value: String,
    modifier: Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
    ) {
        Text(
            text = label,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.micro,
        )
        Text(
            text = value,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.caption,
            fontWeight = OemFontWeights.semiBold,
        )
    }
}

/**
 * Lays out the profit pie and its legend with the same width and font-scale rule as the
 * composition card. Unlike that card, it has no mode and no table.
 */
@Composable
fun MonthlyProfitCompositionOverview(
    items: List<MonthlyStatisticsComposition>,
) {
    // An item counts only if its amount is finite and above zero. With none, the legend is skipped
    // and MonthlyProfitSolidPie shows its own empty message instead.
    val hasPositiveVisibleSlice = items.any { it.amount.isFinite() && it.amount > 0.0 }
    if (!hasPositiveVisibleSlice) {
        MonthlyProfitSolidPie(items)
        return
    }
    // These labels use monthlyBusinessPercent directly, which shows one decimal and drops a
    // trailing .0. For example, 0.125 becomes "12.5%" and 0.4 becomes "40%".
    val percentLabels = remember(items) { items.map { monthlyBusinessPercent(it.share) } }
    val fontScale = LocalDensity.current.fontScale
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Side by side only when there is enough width and the font is not enlarged.
        val useRow = maxWidth >= 300.dp && fontScale <= 1.3f
        if (useRow) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MonthlyProfitSolidPie(items)
                MonthlyProfitLegend(
                    slices = items,
                    percentLabels = percentLabels,
                    modifier = Modifier.weight(1f),
                )
            }
        } else {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
            ) {
                MonthlyProfitSolidPie(items)
                MonthlyProfitLegend(
                    slices = items,
                    percentLabels = percentLabels,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Legend lines show only the name and percent, joined by a space, with no amount. Dots take the
 * colour at the same index as the pie arc.
 */
@Composable
private fun MonthlyProfitLegend(
    slices: List<MonthlyStatisticsComposition>,
    percentLabels: List<String>,
    modifier: Modifier,
) {
    Column(
        modifier = modifier.testTag("monthly_profit_legend"),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        slices.forEachIndexed { index, slice ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(SmjAppSpacing.space8)
                        .background(
                            color = MonthlyBusinessPieColors[index % MonthlyBusinessPieColors.size],
                            shape = CircleShape,
                        ),
                )
                Text(
                    text = "${slice.name} ${percentLabels[index]}",
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.caption,
                    fontWeight = OemFontWeights.medium,
                )
            }
        }
    }
}

/**
 * Public and callable on its own, so it repeats the positive-amount check rather than relying on
 * MonthlyProfitCompositionOverview. Arcs are sized from share while that check looks at amount, so
 * an item with a negative amount is still drawn if its share is positive.
 */
@Composable
fun MonthlyProfitSolidPie(
    items: List<MonthlyStatisticsComposition>,
) {
    val hasPositiveVisibleSlice = items.any { it.amount.isFinite() && it.amount > 0.0 }
    if (!hasPositiveVisibleSlice) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 120.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "本月暂无相关订单",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
        }
        return
    }

    // Example: "利润构成，收入 ¥2,000 80%；成本 ¥500 20%". The first item follows a comma and later items
    // follow a semicolon.
    val contentDescription = remember(items) {
        buildString {
            append("利润构成")
            items.forEachIndexed { index, slice ->
                if (index == 0) append("，") else append("；")
                append(slice.name)
                append(" ")
                append(monthlyBusinessMoney(slice.amount))
                append(" ")
                append(monthlyBusinessPercent(slice.share))
            }
        }
    }
    Canvas(
        modifier = Modifier
            .size(120.dp)
            .testTag("monthly_profit_pie")
            .semantics { this.contentDescription = contentDescription },
    ) {
        // Same arc walk as MonthlyBusinessPie: start at 12 o'clock, clockwise, with each sweep
        // clamped to 0–360°.
        var startAngle = -90f
        items.forEachIndexed { index, slice ->
            val sweep = if ((slice.share * 360.0).isFinite()) {
                (slice.share * 360.0).toFloat().coerceIn(0f, 360f)
            } else {
                0f
            }
            drawArc(
                color = MonthlyBusinessPieColors[index % MonthlyBusinessPieColors.size],
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = true,
            )
            startAngle += sweep
        }
    }
}

/**
 * Used both for the tab text and inside the pie's spoken summary.
 */
private fun MonthlyBusinessCompositionMode.displayLabel(): String {
    return when (this) {
        MonthlyBusinessCompositionMode.Income -> "收入"
        MonthlyBusinessCompositionMode.Orders -> "订单"
    }
}

/**
 * Orders mode truncates the amount to an int and floors it at zero. For example, 3.9 shows as "3单"
 * and -2 shows as "0单"; Kotlin turns NaN into 0 on toInt.
 */
private fun MonthlyBusinessCompositionMode.visibleAmount(amount: Double): String {
    return when (this) {
        MonthlyBusinessCompositionMode.Income -> monthlyBusinessMoney(amount)
        MonthlyBusinessCompositionMode.Orders -> "${amount.toInt().coerceAtLeast(0)}单"
    }
}

/**
 * Gives the text read out in the pie's accessibility description. For both modes it currently
 * returns the same string as visibleAmount.
 */
private fun MonthlyBusinessCompositionMode.accessibleAmount(amount: Double): String {
    return when (this) {
        MonthlyBusinessCompositionMode.Income -> monthlyBusinessMoney(amount)
        MonthlyBusinessCompositionMode.Orders -> "${amount.toInt().coerceAtLeast(0)}单"
    }
}

/**
 * The filter carries only the dimension and the row's name, so the receiver identifies the row by
 * name.
 */
private fun MonthlyBusinessBreakdownRow.toDimensionFilter(
    dimension: StatisticsOrderDimension,
): StatisticsOrderDimensionFilter = StatisticsOrderDimensionFilter(dimension, name)

/**
 * Also used as the first word of each row's spoken description.
 */
private fun StatisticsOrderDimension.columnLabel(): String {
    return when (this) {
        StatisticsOrderDimension.Platform -> "平台"
        StatisticsOrderDimension.Brand -> "品牌"
    }
}

/**
 * Negative, NaN and infinite values all format as ¥0. Locale.US fixes the grouping comma, and %.0f
 * rounds half up, so 12345.6 becomes "¥12,346".
 */
private fun monthlyBusinessMoney(value: Double): String {
    val safeValue = if (value.isFinite() && value >= 0.0) value else 0.0
    return String.format(Locale.US, "¥%,.0f", safeValue)
}

/**
 * Takes a 0–1 share. NaN becomes 0 and values outside the range are clamped, so 1.7 gives "100%"
 * and -0.2 gives "0%". 0.25 first formats as "25.0", loses the .0 and yields "25%".
 */
private fun monthlyBusinessPercent(value: Double): String {
    val safeValue = if (value.isFinite()) value else 0.0
    val percent = safeValue.coerceIn(0.0, 1.0) * 100.0
    val formatted = String.format(Locale.US, "%.1f", percent).removeSuffix(".0")
    return "$formatted%"
}

/**
 * Trims a whole-number label from monthlyIncomePiePercentLabels. For example, "25.0%" loses ".0%"
 * and gets "%" back as "25%", while "12.5%" is left unchanged because the suffix did not match.
 */
private fun monthlyVisiblePercentLabels(
    slices: List<MonthlyStatisticsComposition>,
): List<String> =
    monthlyIncomePiePercentLabels(slices).map { label ->
        label.removeSuffix(".0%").let { stripped ->
            if (stripped != label) "$stripped%" else label
        }
    }
