/*
 * Renders per-platform or per-brand breakdown tables of income, order count and average unit
 * price. It can draw them as a full-screen directory or as items added to a caller's LazyColumn.
 * Both paths keep the chosen sort in saveable state, build the displayed list from the input rows
 * with statisticsBusinessRows, and draw the same header and row composables. Tapping a sort target
 * in the header writes that sort back into state, which rebuilds the list and recomposes. The
 * layout changes from a four-column table to a stacked card form when the available width is below
 * 480dp, and every row and cell gets a test tag built from the dimension and the row name.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Full-screen directory made of a top bar with a back button, a scope summary line, and a card
 * holding one lazy list. The list's first item is the sort header and the rest are the rows.
 * onRowClick receives the row name, not an index. Only the bottom edge of contentPadding is used,
 * and it is added to the page's own bottom spacing.
 */
@Composable
fun StatisticsBusinessDirectoryScreen(
    title: String,
    scopeLabel: String,
    dimension: AnnualBusinessDimension,
    rows: List<AnnualBusinessBreakdownRow>,
    initialSort: StatisticsBusinessSort,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onBack: () -> Unit,
    onRowClick: (String) -> Unit,
) {
    // The sort survives configuration changes and process recreation. It is reset to initialSort
    // whenever title, scopeLabel or dimension changes, but a new initialSort on its own does not
    // replace a choice that is already saved.
    var selectedSort by rememberSaveable(title, scopeLabel, dimension.name) { mutableStateOf(initialSort) }
    // Recomputed only when rows or the selected sort change, so recompositions caused by other
    // state reuse the cached list.
    val sortedRows = remember(rows, selectedSort) { statisticsBusinessRows(rows, selectedSort) }
    // One list state for the whole screen, not keyed on the sort, so changing the sort does not by
    // itself reset the scroll position.
    val listState = rememberLazyListState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .testTag("statistics_business_directory_screen:${dimension.name}"),
    ) {
        SmjDetailTopBar(title) {
            UnifiedBackButton(onBack)
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = SmjAppSizes.pageHorizontal,
                    top = SmjAppSpacing.space16,
                    end = SmjAppSizes.pageHorizontal,
                    bottom = SmjAppSpacing.space16 + contentPadding.calculateBottomPadding(),
                ),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        ) {
            // The count is the size of the derived list, so it reflects what
            // statisticsBusinessRows returns rather than the size of the raw input.
            StatisticsBusinessScopeSummary(scopeLabel, dimension, sortedRows.size)
            // Weight 1 gives the card all the height left after the summary, which lets the lazy
            // list scroll inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .testTag("statistics_business_directory_card:${dimension.name}"),
            ) {
                // The empty case uses a width-only card, so the message takes the height of its
                // content instead of stretching to fill the page.
                if (sortedRows.isEmpty()) {
                    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                        SmjFeedbackState(
                            title = "暂无数据",
                            message = if (dimension == AnnualBusinessDimension.Platform) {
                                "当前统计范围内暂无合作平台"
                            } else {
                                "当前统计范围内暂无合作品牌"
                            },
                        )
                    }
                } else {
                    SmjSurfaceCard(modifier = Modifier.fillMaxSize()) {
                        BoxWithConstraints(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                        ) {
                            // Measured inside the card, so the threshold applies to the card's
                            // content width, not the window. For example, a card 400dp wide gives
                            // stacked = true and a card 520dp wide gives the table layout.
                            val stacked = maxWidth < 480.dp
                            LazyColumn(state = listState) {
                                // The sort header is the first list item, so it scrolls away with
                                // the rows instead of staying pinned.
                                item {
                                    StatisticsBusinessTableHeaderContent(
                                        dimension = dimension,
                                        sort = selectedSort,
                                        onSortSelected = { selectedSort = it },
                                        stacked = stacked,
                                    )
                                }
                                // No item keys are given here, so items are identified by their
                                // position in sortedRows.
                                items(sortedRows) { row ->
                                    StatisticsBusinessTableRow(
                                        dimension = dimension,
                                        row = row,
                                        stacked = stacked,
                                        onClick = { onRowClick(row.name) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One-line summary: the scope label on the left takes the free width, and a count phrase such as
 * "全部 12 个平台" sits on the right.
 */
@Composable
private fun StatisticsBusinessScopeSummary(
    scopeLabel: String,
    dimension: AnnualBusinessDimension,
    count: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = scopeLabel,
            modifier = Modifier.weight(1f),
            style = SmjAppTextStyles.label,
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.semiBold,
        )
        Text(
            text = "全部 $count 个${dimension.displayName}",
            style = SmjAppTextStyles.caption,
            color = SmjAppColors.textSecondary,
        )
    }
}

/**
 * Holds the sort state for the embedded variant. Pair it with statisticsBusinessBreakdownItems,
 * which reads the sorted rows and the setter from the returned object.
 */
@Composable
internal fun rememberStatisticsBusinessBreakdownLazyState(
    title: String,
    dimension: AnnualBusinessDimension,
    rows: List<AnnualBusinessBreakdownRow>,
    defaultSort: StatisticsBusinessSort = StatisticsBusinessSort.Income,
): StatisticsBusinessBreakdownLazyState {
    // Keyed on title and dimension only, so the saved sort resets when either one changes.
    // defaultSort is used only when nothing is saved for those keys.
    var selectedSort by rememberSaveable(title, dimension.name) {
        mutableStateOf(defaultSort)
    }
    val sortedRows = remember(rows, selectedSort) {
        statisticsBusinessRows(rows, selectedSort)
    }
    // onSortSelected writes into the remembered state, so calling it from the header recomposes
    // the caller and produces a new sortedRows.
    return StatisticsBusinessBreakdownLazyState(
        selectedSort = selectedSort,
        sortedRows = sortedRows,
        onSortSelected = { selectedSort = it },
    )
}

/**
 * Adds the breakdown as separate lazy items so a parent list can scroll it along with other
 * content. The header, rows and empty item each draw one piece of a single card: rounded top on
 * the header, square middle rows, and a rounded bottom on the last row or on the empty item. When
 * interactive is false, rows are not clickable and onRowClick is ignored.
 */
internal fun LazyListScope.statisticsBusinessBreakdownItems(
    title: String,
    subtitle: String,
    dimension: AnnualBusinessDimension,
    state: StatisticsBusinessBreakdownLazyState,
    interactive: Boolean,
    onRowClick: (String) -> Unit = {},
) {
    // The key is fixed, so this function can be called at most once per LazyListScope without
    // producing duplicate keys.
    item(key = "analysis-cross-breakdown") {
        StatisticsBusinessBreakdownLazyHeader(
            title = title,
            subtitle = subtitle,
            dimension = dimension,
            state = state,
        )
    }
    // With no rows, the empty item closes the card and no row items are emitted.
    if (state.sortedRows.isEmpty()) {
        item(key = "analysis-cross-breakdown-empty:${dimension.name}") {
            StatisticsBusinessBreakdownLazyEmpty(dimension)
        }
        return
    }
    // Keys include the row name, so row names must be unique within the list, because LazyColumn
    // rejects duplicate keys. The keys also let items keep their identity when a new sort reorders
    // them.
    itemsIndexed(
        state.sortedRows,
        key = { _, row -> "analysis-cross-breakdown-row:${dimension.name}:${row.name}" },
    ) { index, row ->
        StatisticsBusinessBreakdownLazyRow(
            dimension = dimension,
            row = row,
            interactive = interactive,
            isLast = index == state.sortedRows.lastIndex,
            onRowClick = onRowClick,
        )
    }
}

/**
 * Top piece of the embedded card. The title and subtitle are each optional, and a blank string is
 * skipped together with its spacing.
 */
@Composable
private fun StatisticsBusinessBreakdownLazyHeader(
    title: String,
    subtitle: String,
    dimension: AnnualBusinessDimension,
    state: StatisticsBusinessBreakdownLazyState,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("statistics_business_breakdown_card:${dimension.name}"),
        shape = RoundedCornerShape(topStart = SmjAppRadii.card, topEnd = SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = SmjAppSpacing.space16, end = SmjAppSpacing.space16, top = SmjAppSpacing.space16),
        ) {
            if (title.isNotBlank()) {
                Text(
                    text = title,
                    style = SmjAppTextStyles.cardTitle,
                    color = SmjAppColors.textPrimary,
                    fontWeight = OemFontWeights.semiBold,
                )
            }
            if (subtitle.isNotBlank()) {
                // The small gap is added only when a title sits above the subtitle.
                if (title.isNotBlank()) {
                    Spacer(Modifier.height(SmjAppSpacing.space4))
                }
                Text(
                    text = subtitle,
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textSecondary,
                )
            }
            // The gap before the table header is added only if at least one text line was drawn.
            // With neither line, the header starts right at the top padding.
            if (title.isNotBlank() || subtitle.isNotBlank()) {
                Spacer(Modifier.height(SmjAppSpacing.space12))
            }
            // Width is measured inside this item because the lazy items have no shared
            // BoxWithConstraints, unlike the directory screen.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                StatisticsBusinessTableHeader(
                    dimension = dimension,
                    selectedSort = state.selectedSort,
                    onSortSelected = state.onSortSelected,
                    stacked = maxWidth < 480.dp,
                )
            }
        }
    }
}

/**
 * One row item of the embedded card. The caller computes isLast as index == lastIndex, and only
 * that row gets rounded bottom corners and bottom padding to close the card.
 */
@Composable
private fun StatisticsBusinessBreakdownLazyRow(
    dimension: AnnualBusinessDimension,
    row: AnnualBusinessBreakdownRow,
    interactive: Boolean,
    isLast: Boolean,
    onRowClick: (String) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = if (isLast) {
            RoundedCornerShape(bottomStart = SmjAppRadii.card, bottomEnd = SmjAppRadii.card)
        } else {
            RoundedCornerShape(0.dp)
        },
        color = SmjAppColors.backgroundSurface,
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = SmjAppSpacing.space16,
                    end = SmjAppSpacing.space16,
                    bottom = if (isLast) SmjAppSpacing.space16 else 0.dp,
                ),
        ) {
            StatisticsBusinessTableRow(
                dimension = dimension,
                row = row,
                stacked = maxWidth < 480.dp,
                onClick = if (interactive) {
                    { onRowClick(row.name) }
                } else {
                    // When the list is not interactive, passing null makes
                    // StatisticsBusinessTableRow skip click handling and row semantics and use the
                    // cross-row test tag.
                    null
                },
            )
        }
    }
}

/**
 * Closing item for an empty breakdown, with rounded bottom corners that match the header's rounded
 * top. Its message wording differs from the empty message on the directory screen.
 */
@Composable
private fun StatisticsBusinessBreakdownLazyEmpty(dimension: AnnualBusinessDimension) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(bottomStart = SmjAppRadii.card, bottomEnd = SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = SmjAppSpacing.space16,
                    end = SmjAppSpacing.space16,
                    top = SmjAppSpacing.space12,
                    bottom = SmjAppSpacing.space16,
                ),
        ) {
            SmjFeedbackState(
                title = "暂无数据",
                message = if (dimension == AnnualBusinessDimension.Platform) {
                    "当前对象暂无合作平台"
                } else {
                    "当前对象暂无合作品牌"
                },
            )
        }
    }
}

/**
 * Forwards unchanged to StatisticsBusinessTableHeaderContent, where the selectedSort parameter is
 * named sort.
 */
@Composable
internal fun StatisticsBusinessTableHeader(
    dimension: AnnualBusinessDimension,
    selectedSort: StatisticsBusinessSort,
    onSortSelected: (StatisticsBusinessSort) -> Unit,
    stacked: Boolean,
) {
    StatisticsBusinessTableHeaderContent(
        dimension = dimension,
        sort = selectedSort,
        onSortSelected = onSortSelected,
        stacked = stacked,
    )
}

/**
 * Sort selector header. When stacked is true it shows a vertical list: the dimension label, then
 * one full-width target per sort. When stacked is false it shows a row of column titles whose
 * weights match StatisticsBusinessTableRow, so each title sits above its cells.
 */
@Composable
internal fun StatisticsBusinessTableHeaderContent(
    dimension: AnnualBusinessDimension,
    sort: StatisticsBusinessSort,
    onSortSelected: (StatisticsBusinessSort) -> Unit,
    stacked: Boolean,
) {
    if (stacked) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(SmjAppColors.backgroundSubtle, RoundedCornerShape(SmjAppRadii.control))
                .padding(SmjAppSpacing.space8),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
        ) {
            Text(
                text = dimension.displayName,
                modifier = Modifier.padding(horizontal = SmjAppSpacing.space8),
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
                fontWeight = OemFontWeights.medium,
            )
            // Goes through every entry in declaration order. The wide layout below names three
            // entries explicitly, so any entry beyond those three would appear only in stacked
            // mode.
            StatisticsBusinessSort.entries.forEach { target ->
                StatisticsBusinessSortTarget(
                    sort = target,
                    selected = target == sort,
                    onClick = { onSortSelected(target) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // The early return stops the wide layout below from also being drawn.
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SmjAppColors.backgroundSubtle, RoundedCornerShape(SmjAppRadii.control))
            .padding(horizontal = SmjAppSpacing.space4),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1.20, together with the 1.0, 0.90 and 1.25 targets, gives the same
        // proportions as the row's name, income, orders and average unit price columns.
        Box(
            modifier = Modifier
                .weight(1.20f)
                .heightIn(min = SmjAppSizes.touchTarget)
                .padding(horizontal = SmjAppSpacing.space4),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = dimension.displayName,
                style = SmjAppTextStyles.micro,
                color = SmjAppColors.textSecondary,
                fontWeight = OemFontWeights.medium,
            )
        }
        StatisticsBusinessSortTarget(
            sort = StatisticsBusinessSort.Income,
            selected = sort == StatisticsBusinessSort.Income,
            onClick = { onSortSelected(StatisticsBusinessSort.Income) },
            modifier = Modifier.weight(1.0f),
        )
        StatisticsBusinessSortTarget(
            sort = StatisticsBusinessSort.Orders,
            selected = sort == StatisticsBusinessSort.Orders,
            onClick = { onSortSelected(StatisticsBusinessSort.Orders) },
            modifier = Modifier.weight(0.90f),
        )
        StatisticsBusinessSortTarget(
            sort = StatisticsBusinessSort.AverageUnitPrice,
            selected = sort == StatisticsBusinessSort.AverageUnitPrice,
            onClick = { onSortSelected(StatisticsBusinessSort.AverageUnitPrice) },
            modifier = Modifier.weight(1.25f),
        )
    }
}

/**
 * One tappable sort chip whose width and height are at least touchTarget. The selected state is
 * shown by colour, bold text and a trailing icon. For accessibility, it is also exposed through
 * the selected flag and a state description.
 */
@Composable
private fun StatisticsBusinessSortTarget(
    sort: StatisticsBusinessSort,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passing onClick to Surface makes the whole chip clickable. The caller's modifier comes
    // first, so a weight given by the header row applies to the chip.
    Surface(
        onClick = onClick,
        modifier = modifier
            .widthIn(min = SmjAppSizes.touchTarget)
            .heightIn(min = SmjAppSizes.touchTarget)
            .testTag("statistics_business_sort:${sort.name}")
            .semantics {
                this.selected = selected
                role = Role.Button
                // The two phrases differ only by the leading "已", which marks the current sort
                // versus an available one. Both phrases describe descending order.
                stateDescription = if (selected) {
                    "已按${sort.displayName}降序排列"
                } else {
                    "按${sort.displayName}降序排列"
                }
            },
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSubtle,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SmjAppSizes.touchTarget)
                .padding(horizontal = SmjAppSpacing.space4),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = sort.displayName,
                style = SmjAppTextStyles.micro,
                color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                fontWeight = if (selected) OemFontWeights.semiBold else OemFontWeights.medium,
                textAlign = TextAlign.Center,
            )
            if (selected) {
                // contentDescription is null because the state description already conveys the
                // selection.
                Icon(
                    imageVector = SmjAppIcons.expand,
                    contentDescription = null,
                    modifier = Modifier.size(SmjAppSizes.iconSmall),
                    tint = SmjAppColors.iconBrand,
                )
            }
        }
    }
}

/**
 * Draws one data row. It is either a four-cell table row or, when stacked, the name followed by
 * three labelled metrics. A null onClick gives a plain row that cannot be clicked, tagged with the
 * cross_row prefix instead of directory_row.
 */
@Composable
internal fun StatisticsBusinessTableRow(
    dimension: AnnualBusinessDimension,
    row: AnnualBusinessBreakdownRow,
    stacked: Boolean,
    onClick: (() -> Unit)?,
) {
    // Built once for the whole row so a screen reader announces the name, income, order count and
    // average price together. It is attached only when the row is clickable. It uses annualMoney
    // directly while the visible cells use statisticsBusinessMoney, so the spoken and shown
    // amounts differ whenever annualMoney returns more than 24 characters.
    val contentDescription = "${dimension.displayName} ${row.name}，" +
        "收入 ${annualMoney(row.expectedIncome)}，" +
        "订单数 ${row.orderCount} 单，" +
        "平均单价 ${annualMoney(row.averageUnitPrice)}，" +
        "可打开分析"
    val baseModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = SmjAppSizes.touchTarget)
        .testTag(
            if (onClick != null) {
                "statistics_business_directory_row:${dimension.name}:${row.name}"
            } else {
                "statistics_business_cross_row:${dimension.name}:${row.name}"
            },
        )
    // clickable already supplies a button role and a click label. The semantics block sets the
    // role again and attaches the combined description.
    val clickModifier = if (onClick != null) {
        baseModifier
            .clickable(
                onClickLabel = "可打开分析",
                role = Role.Button,
                onClick = onClick,
            )
            .semantics {
                role = Role.Button
                this.contentDescription = contentDescription
            }
    } else {
        baseModifier
    }
    // The same 480dp test is used for the header and the rows, so both switch layout together.
    if (stacked) {
        Column(
            modifier = clickModifier
                .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space8),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            Text(
                text = row.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag(statisticsBusinessCellTag(dimension, row, "name")),
                style = SmjAppTextStyles.label,
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.semiBold,
            )
            StatisticsBusinessAdaptiveMetric(
                label = "收入",
                value = row.expectedIncome.statisticsBusinessMoney(),
                tag = statisticsBusinessCellTag(dimension, row, "income"),
            )
            StatisticsBusinessAdaptiveMetric(
                label = "订单数",
                value = "${row.orderCount} 单",
                tag = statisticsBusinessCellTag(dimension, row, "orders"),
            )
            StatisticsBusinessAdaptiveMetric(
                label = "平均单价",
                value = row.averageUnitPrice.statisticsBusinessMoney(),
                tag = statisticsBusinessCellTag(dimension, row, "average_unit_price"),
            )
        }
        // The return skips the table layout below.
        return
    }
    // Each cell's weight equals the header's column weight, which keeps values under their titles.
    Row(
        modifier = clickModifier
            .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space8),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name is the only emphasized cell, drawn in the primary colour and semi-bold.
        StatisticsBusinessTableCell(
            text = row.name,
            weight = 1.20f,
            modifier = Modifier.testTag(statisticsBusinessCellTag(dimension, row, "name")),
            emphasized = true,
        )
        StatisticsBusinessTableCell(
            text = row.expectedIncome.statisticsBusinessMoney(),
            weight = 1.00f,
            modifier = Modifier.testTag(statisticsBusinessCellTag(dimension, row, "income")),
        )
        StatisticsBusinessTableCell(
            text = "${row.orderCount} 单",
            weight = 0.90f,
            modifier = Modifier.testTag(statisticsBusinessCellTag(dimension, row, "orders")),
        )
        StatisticsBusinessTableCell(
            text = row.averageUnitPrice.statisticsBusinessMoney(),
            weight = 1.25f,
            modifier = Modifier.testTag(statisticsBusinessCellTag(dimension, row, "average_unit_price")),
        )
    }
}

/**
 * Stacked metric with its label above a bold, full-width value. The tag goes on the value text, so
 * tests find the same cell tags in both layouts.
 */
@Composable
private fun ColumnScope.StatisticsBusinessAdaptiveMetric(
    label: String,
    value: String,
    tag: String,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
    ) {
        Text(
            text = label,
            style = SmjAppTextStyles.micro,
            color = SmjAppColors.textSecondary,
        )
        Text(
            text = value,
            modifier = Modifier
                .fillMaxWidth()
                .testTag(tag),
            style = SmjAppTextStyles.caption,
            color = SmjAppColors.textPrimary,
            fontWeight = OemFontWeights.semiBold,
        )
    }
}

/**
 * Table cell that shares the row's width by weight. The emphasized flag switches both colour and
 * font weight.
 */
@Composable
private fun RowScope.StatisticsBusinessTableCell(
    text: String,
    weight: Float,
    modifier: Modifier = Modifier,
    emphasized: Boolean = false,
) {
    Text(
        text = text,
        modifier = modifier.weight(weight),
        style = SmjAppTextStyles.micro,
        color = if (emphasized) SmjAppColors.textPrimary else SmjAppColors.textSecondary,
        fontWeight = if (emphasized) OemFontWeights.semiBold else OemFontWeights.medium,
    )
}

/**
 * Returns annualMoney's text when it is at most 24 characters long. Longer results switch to
 * scientific notation so the cell stays narrow.
 */
private fun Double.statisticsBusinessMoney(): String {
    val normalMoney = annualMoney(this)
    if (normalMoney.length <= 24) return normalMoney
    // Before formatting, infinity and NaN become 0.0 and negative values are raised to 0.0.
    val magnitude = if (isInfinite() || isNaN()) 0.0 else coerceAtLeast(0.0)
    // Locale.US fixes the decimal point and the exponent form. For example, 1.23456e30 becomes
    // "¥1.235E+30".
    return "¥%.3E".format(Locale.US, magnitude)
}

/**
 * A when expression over an enum must be exhaustive. Adding a dimension or sort entry therefore
 * will not compile until a label is added here or in the sort labels below.
 */
private val AnnualBusinessDimension.displayName: String
    get() = when (this) {
        AnnualBusinessDimension.Platform -> "平台"
        AnnualBusinessDimension.Brand -> "品牌"
    }

private val StatisticsBusinessSort.displayName: String
    get() = when (this) {
        StatisticsBusinessSort.Income -> "收入"
        StatisticsBusinessSort.Orders -> "订单数"
        StatisticsBusinessSort.AverageUnitPrice -> "平均单价"
    }

/**
 * For example, dimension Platform, row name "A" and cell "income" give
 * "statistics_business_cell:Platform:A:income".
 */
private fun statisticsBusinessCellTag(
    dimension: AnnualBusinessDimension,
    row: AnnualBusinessBreakdownRow,
    cell: String,
): String = "statistics_business_cell:${dimension.name}:${row.name}:$cell"
