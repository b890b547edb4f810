/*
 * Renders order lists as Compose UI. OrderHistoryScreen takes the caller's deals, drops trashed
 * and deleted ones and applies the preset with the user's filter. It then applies the search text,
 * sorts newest first and groups the result by confirmation month into keyed LazyColumn items. The
 * search text and filter live in remembered state that the item helpers write back into, so each
 * edit recomposes the screen and reruns the whole pipeline. HomeMonthOrdersScreen instead reads
 * one month's report from the UI state and only reports taps through its callbacks. The remaining
 * composables are a filter chip row, an empty state and a single order row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.activeWorkflowLabel
import com.belretix.selfmediastats.domain.confirmationDate
import com.belretix.selfmediastats.domain.toYearMonthKey

/**
 * Order history: search, the 全部/进行中/已完成/待收款 filter and the deals grouped by month, newest
 * first. initialPreset also narrows to a year or to deals due within seven days. A null onBack
 * draws no back button (the Orders tab shows this as its root page).
 */
@Composable
internal fun OrderHistoryScreen(
    deals: List<Deal>,
    creatorAccounts: List<CreatorAccount>,
    padding: PaddingValues,
    onBack: (() -> Unit)?,
    onDealClick: (Deal) -> Unit,
    titleOverride: String? = null,
    initialPreset: OrderHistoryPreset = OrderHistoryPreset(),
) {
    // The search text is remembered without a key, so it survives a change of initialPreset. The
    // filter is keyed on initialPreset, so it goes back to the preset's filter whenever a
    // different preset arrives.
    val query = remember { mutableStateOf("") }
    val selectedFilter = remember(initialPreset) { mutableStateOf(initialPreset.filter) }
    // The caller's preset keeps its other conditions, such as a year or the seven-day due window,
    // but takes the chip the user picked. orderHistoryMatches therefore follows the current
    // selection rather than the opening one.
    val preset = initialPreset.copy(filter = selectedFilter.value)
    // Trimming keeps surrounding spaces from blocking a match. A query of only spaces becomes
    // empty, which turns the text filter off.
    val needle = query.value.trim()
    // A deal passes the search when the needle occurs, ignoring case, in any of brand, product,
    // publishChannel, prContact or note; a null field never matches. The sort key is
    // cooperationAt, falling back to createdAt when it is null. For example, a deal with no
    // cooperation time but a newer creation time ranks above an older cooperation.
    val visibleDeals = deals
        .filter { it.trashedAt == null && it.deletedAt == null }
        .filter { orderHistoryMatches(it, preset) }
        .filter { deal ->
            needle.isEmpty() ||
                listOf(deal.brand, deal.product, deal.publishChannel, deal.prContact, deal.note)
                    .any { it?.contains(needle, ignoreCase = true) == true }
        }
        .sortedByDescending { it.cooperationAt ?: it.createdAt }
    // groupBy keeps each key in the order it first appears, so month groups follow the newest deal
    // that falls into each month. Within a group the deals keep the descending sort.
    val months = visibleDeals.groupBy { it.confirmationDate().toYearMonthKey() }
    // listOfNotNull drops a missing suffix. For example, a suffix "X" with no override gives "全部订单
    // · X", and no suffix gives just "全部订单".
    val title = listOfNotNull(titleOverride ?: "全部订单", initialPreset.titleSuffix).joinToString(" · ")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .edgeToEdgeScaffoldPadding(padding)
            .testTag("order_history_screen"),
    ) {
        UnifiedFixedHeader(title = title, onBack = onBack)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            // Each helper returns a lambda that is run with this item's scope. The search, filter
            // and empty items get the MutableState objects themselves, so writing to them
            // recomposes this screen.
            item { OrderHistorySearchItem(query)(this) }
            item { OrderHistoryFilterItem(selectedFilter)(this) }
            // The summary sees only the deals left after every filter, not the full list passed
            // in.
            item { OrderHistorySummaryItem(visibleDeals)(this) }
            // The empty item appears only when nothing passes. It receives both states alongside
            // the header items, which stay visible.
            if (visibleDeals.isEmpty()) {
                item { OrderHistoryEmptyItem(selectedFilter, query)(this) }
            }
            // Item keys must be unique within a LazyColumn or composition fails. Each month occurs
            // once in the grouped map, so the "header_" and "deals_" prefixes keep every key
            // distinct.
            months.forEach { (month, monthDeals) ->
                item(key = "header_$month") { OrderHistoryMonthHeaderItem(month, monthDeals)(this) }
                item(key = "deals_$month") { OrderHistoryMonthItem(monthDeals, creatorAccounts, onDealClick) }
            }
        }
    }
}

@Composable
internal fun HistoryFilterRow(
    selected: HistoryFilter,
    onSelected: (HistoryFilter) -> Unit,
) {
    // Draws one chip per HistoryFilter entry in declaration order. A tap only reports the filter;
    // the chip shows as selected only after the caller passes it back in as selected.
    Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
        HistoryFilter.entries.forEach { filter ->
            FilterChip(
                selected = filter == selected,
                onClick = { onSelected(filter) },
                label = { Text(filter.label) },
                modifier = Modifier.testTag("history_filter_${filter.name}"),
            )
        }
    }
}

@Composable
internal fun HistoryEmptyState(onReset: () -> Unit) {
    // Compact empty state whose single button calls onReset. What gets cleared is decided by the
    // caller.
    UnifiedEmptyState(
        iconText = "∅",
        title = "没有符合条件的订单",
        body = "换个关键词或筛选条件试试",
        density = UnifiedEmptyStateDensity.Compact,
        actionLabel = "清除筛选",
        onAction = onReset,
    )
}

/** One deal: title, platform and account, its current stage and the amount. */
@Composable
internal fun HistoryOrderRow(
    deal: Deal,
    creatorAccounts: List<CreatorAccount>,
    onClick: () -> Unit,
) {
    // The whole row is one click target, and its test tag is built from projectUuid so tests can
    // find a specific deal.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = SmjAppSpacing.space12)
            .testTag("history_order_${deal.projectUuid}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
    ) {
        TaskCardPlatformMark(deal.publishChannel)
        Column(modifier = Modifier.weight(1f)) {
            Text(sketchDealTitle(deal), style = SmjAppTextStyles.cardTitle, color = SmjAppColors.textPrimary)
            // Blank parts are dropped before joining. For example, a null channel with account
            // label "A" gives "A", and when both are blank the placeholder "未设置平台" is shown.
            Text(
                text = listOf(
                    deal.publishChannel.orEmpty(),
                    projectAccountDisplayLabel(deal.creatorAccountId, creatorAccounts),
                ).filter(String::isNotBlank).joinToString(" · ").ifBlank { "未设置平台" },
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
            )
        }
        // The right-hand column aligns the amount and the current workflow stage to the end edge.
        Column(horizontalAlignment = Alignment.End) {
            Text(projectMoney(deal.amount), style = SmjAppTextStyles.bodyStrong, color = SmjAppColors.textPrimary)
            Text(activeWorkflowLabel(deal), style = SmjAppTextStyles.caption, color = SmjAppColors.actionPrimary)
        }
    }
}

/**
 * The orders of one month (the current month when opened from Home): the month's totals, its deals
 * and a way on to the full history. Tapping a total opens the Statistics drill-down behind it.
 */
@Composable
internal fun HomeMonthOrdersScreen(
    state: SelfMediaUiState,
    monthKey: String,
    padding: PaddingValues,
    onBack: () -> Unit,
    onOpenHistory: () -> Unit,
    onSelectDeal: (Deal) -> Unit,
    onViewConfirmedDeals: (StatisticsOrderMetric) -> Unit,
    onViewFilteredDeals: (StatisticsOrderDimensionFilter) -> Unit,
) {
    // report is null when the month has no report; the figures below then fall back to 0 and 0.0.
    val report = state.reports.month(monthKey)
    // The month's deal list is read from the report, so this screen and the statistics month views
    // list the same orders.
    val monthDeals = monthReportOrderDetails(report)
    // Channels are trimmed before grouping, so " Foo" and "Foo" share one chip counted as 2. Null
    // and blank channels get no chip. The map keeps first-appearance order, which sets the chip
    // order.
    val platforms = monthDeals.groupBy { it.publishChannel?.trim().orEmpty() }.filterKeys { it.isNotBlank() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .edgeToEdgeScaffoldPadding(padding)
            .testTag("home_month_orders_screen"),
    ) {
        UnifiedFixedHeader(title = "${statisticsMonthLabel(monthKey)}订单", onBack = onBack)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
                    // The two cards send different metrics: the order count opens ConfirmedOrders
                    // and the income opens ReceivedIncome.
                    SmjSurfaceCard(
                        modifier = Modifier.weight(1f),
                        onClick = { onViewConfirmedDeals(StatisticsOrderMetric.ConfirmedOrders) },
                    ) {
                        Text("确认订单", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
                        Text("${report?.confirmedOrderCount ?: 0} 单", style = SmjAppTextStyles.metric)
                    }
                    SmjSurfaceCard(
                        modifier = Modifier.weight(1f),
                        onClick = { onViewConfirmedDeals(StatisticsOrderMetric.ReceivedIncome) },
                    ) {
                        Text("实际收入", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
                        Text(projectMoney(report?.actualIncome ?: 0.0), style = SmjAppTextStyles.metric)
                    }
                }
            }
            if (platforms.isNotEmpty()) {
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
                        // These chips are never shown as selected; they act as shortcuts. Each one
                        // sends a Platform dimension filter carrying the trimmed channel name used
                        // as its key.
                        platforms.forEach { (platform, platformDeals) ->
                            FilterChip(
                                selected = false,
                                onClick = {
                                    onViewFilteredDeals(
                                        StatisticsOrderDimensionFilter(StatisticsOrderDimension.Platform, platform),
                                    )
                                },
                                label = { Text("$platform ${platformDeals.size}") },
                            )
                        }
                    }
                }
            }
            // An empty month shows explanatory text instead of an empty card.
            if (monthDeals.isEmpty()) {
                item {
                    UnifiedEmptyState(
                        iconText = "∅",
                        title = "本月暂无订单",
                        body = "确认的商单会按确认时间归入当月",
                        density = UnifiedEmptyStateDensity.Compact,
                    )
                }
            } else {
                item {
                    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                        OrderHistoryMonthDealsItemContent(monthDeals, state.creatorAccounts, onSelectDeal)
                    }
                }
            }
            // The link to the full history is shown whether or not the month has deals.
            item {
                SmjSurfaceCard(modifier = Modifier.fillMaxWidth(), onClick = onOpenHistory) {
                    Text("查看全部订单", style = SmjAppTextStyles.bodyStrong, color = SmjAppColors.actionPrimary)
                }
            }
        }
    }
}
