/*
 * Builds the Home tab dashboard. HomeDashboardScreen owns the screen-local state (selected task
 * filter, search visibility and query, list scroll) and the swipe-refresh state, derives task
 * filter counts from deals, receipts and the ledger template, and hands all of it to
 * HomeDashboardBoxContent. The remaining composables are the pieces: header, signed-out banner, a
 * two-item scroll layout, a top section with income and filter chips, a bottom task board, an
 * order search dialog and a custom pull indicator. The selected filter is one MutableState that
 * the top section's chips write and the bottom section reads to choose its tasks. The library's
 * own refresh indicator is suppressed; the pull distance is instead turned into a progress
 * fraction and a content offset for LiquidPullRefreshIndicator.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.google.accompanist.swiperefresh.SwipeRefresh
import java.time.YearMonth
import kotlin.math.roundToInt

/** Pull distance at which a release starts a refresh. */
private val HomeRefreshTrigger = 80.dp

/**
 * The Home tab's first page: ledger header, month overview, task filters and the task board.
 * Pulling the board down refreshes from the cloud through onRefresh.
 */
@Composable
internal fun HomeDashboardScreen(
    state: SelfMediaUiState,
    padding: PaddingValues,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    incomeType: HomeIncomeType,
    onCreateDeal: () -> Unit,
    onOpenCalendar: () -> Unit,
    onOpenOpportunities: () -> Unit,
    opportunityEntryCount: Int,
    onSelectDeal: (Deal) -> Unit,
    onViewAllMonthOrders: () -> Unit,
    onOpenHistoryForBilledDeals: () -> Unit,
    onAdvanceDeal: (Deal) -> Unit,
    onRollbackDeal: (Deal) -> Unit,
    opportunityEntrySignedOut: Boolean,
    onOpenAccount: () -> Unit,
    ledgerSwitcherAvailable: Boolean,
    onRequestLedgerSwitcher: () -> Unit,
) {
    // The refresh state is built from isRefreshing; its indicatorOffset is the live pull distance
    // in pixels, used below both for progress and for the content offset.
    val refreshState = smjSwipeRefreshState(isRefreshing)
    val density = LocalDensity.current
    // The trigger is converted to pixels so it can be compared with indicatorOffset; at density
    // 2.0, 80.dp gives 160f.
    val triggerPx = with(density) { HomeRefreshTrigger.toPx() }
    val listState = rememberLazyListState()
    // These are passed down as MutableState objects, not values, so child composables both read
    // and write them; they reset to their defaults when this screen leaves composition.
    val selectedTaskFilter = remember { mutableStateOf(HomeTaskFilter.Default) }
    val showHomeSearch = remember { mutableStateOf(false) }
    val homeSearchQuery = remember { mutableStateOf("") }
    // derivedStateOf reads indicatorOffset inside its block, so readers of contentPullOffset are
    // notified only when the converted Dp changes; remember is keyed on refreshState and density
    // so a new density gets a fresh conversion.
    val contentPullOffset = remember(refreshState, density) {
        derivedStateOf { with(density) { refreshState.indicatorOffset.toDp() } }
    }
    // A missing current ledger or a null template becomes an empty string, so fromStorage always
    // receives a non-null value.
    val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
    // The counts are recomputed on every recomposition of this screen and use all deals, not only
    // those the current filter shows.
    val taskFilterCounts = homeTaskFilterCounts(
        deals = state.allDeals,
        receipts = state.business.receipts,
        template = template,
    )
    SwipeRefresh(
        state = refreshState,
        onRefresh = onRefresh,
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .testTag("home_dashboard"),
        refreshTriggerDistance = HomeRefreshTrigger,
        // HomeDashboardBoxContent draws its own indicator.
        indicator = { _, _ -> },
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // pullProgress is the pull as a fraction of the trigger, clamped to 0..1: a 120px pull
            // against a 160px trigger gives 0.75, and a 200px pull still gives 1.
            HomeDashboardBoxContent(
                isRefreshing = isRefreshing,
                pullProgress = (refreshState.indicatorOffset / triggerPx).coerceIn(0f, 1f),
                indicatorOffset = refreshState.indicatorOffset,
                currentDeals = state.allDeals,
                onDealClick = onSelectDeal,
                showLocalLoginReminder = opportunityEntrySignedOut,
                listState = listState,
                state = state,
                ledgerSwitcherExpanded = ledgerSwitcherAvailable,
                onCalendarClick = onOpenCalendar,
                onLedgerClick = onRequestLedgerSwitcher,
                showHomeSearch = showHomeSearch,
                onLoginClick = onOpenAccount,
                contentPullOffset = contentPullOffset,
                onMonthAllClick = onViewAllMonthOrders,
                taskFilterCounts = taskFilterCounts,
                selectedTaskFilter = selectedTaskFilter,
                opportunityCount = opportunityEntryCount,
                onOpportunityClick = onOpenOpportunities,
                currentTemplate = template,
                onAddClick = onCreateDeal,
                onHistoryClick = onOpenHistoryForBilledDeals,
                onDealActionClick = onAdvanceDeal,
                onDealRollbackClick = onRollbackDeal,
                homeSearchQuery = homeSearchQuery,
                incomeType = incomeType,
            )
        }
    }
}

/** Ledger name (opens the switcher), search and the calendar entry with its overdue/today mark. */
@Composable
internal fun HomeDashboardHeader(
    ledgerSession: LedgerSessionState,
    calendarEntryStatus: CalendarEntryStatus,
    ledgerSwitcherExpanded: Boolean,
    onSearchClick: () -> Unit,
    onCalendarClick: () -> Unit,
    onLedgerClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(SmjAppSizes.topBar),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The ledger name row takes whatever width the two icon buttons leave, and the whole row,
        // text and arrow alike, is the tap target for onLedgerClick.
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onLedgerClick)
                .testTag("home_ledger_switcher"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Falls back to 我的账本 when no ledger is current.
            Text(
                text = ledgerSession.currentLedger?.name ?: "我的账本",
                style = SmjAppTextStyles.pageTitle,
                color = SmjAppColors.textPrimary,
            )
            // The arrow shows the collapse icon while ledgerSwitcherExpanded is true and the
            // expand icon otherwise.
            Icon(
                imageVector = if (ledgerSwitcherExpanded) SmjAppIcons.collapse else SmjAppIcons.expand,
                contentDescription = "切换账本",
                tint = SmjAppColors.textSecondary,
            )
        }
        IconButton(onClick = onSearchClick, modifier = Modifier.testTag("home_search")) {
            Icon(SmjAppIcons.search, contentDescription = "搜索订单", tint = SmjAppColors.textPrimary)
        }
        IconButton(onClick = onCalendarClick, modifier = Modifier.testTag("home_calendar")) {
            Box {
                Icon(SmjAppIcons.calendar, contentDescription = "排期日历", tint = SmjAppColors.textPrimary)
                // The dot appears only for a status other than None: the danger colour for
                // Overdue, the primary colour for any other status.
                if (calendarEntryStatus != CalendarEntryStatus.None) {
                    Surface(
                        modifier = Modifier
                            .size(8.dp)
                            .align(Alignment.TopEnd),
                        shape = CircleShape,
                        color = if (calendarEntryStatus == CalendarEntryStatus.Overdue) {
                            SmjAppColors.stateDanger
                        } else {
                            SmjAppColors.actionPrimary
                        },
                    ) {}
                }
            }
        }
    }
}

/** Shown while signed out: data stays on this device until the user signs in. */
@Composable
internal fun LocalLedgerLoginBanner(
    onLoginClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.actionPrimarySoft,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the notice take the free width, which pushes the login button to the
            // end of the row.
            Text(
                text = "未登录 · 数据仅保存在本机",
                modifier = Modifier.weight(1f),
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
            )
            TextButton(onClick = onLoginClick) { Text("去登录") }
        }
    }
}

/** The scrolling page: the overview on top, the task board below, both width-capped by spec. */
@Composable
internal fun HomeLayeredScrollLayout(
    listState: LazyListState,
    spec: HomeResponsiveLayoutSpec,
    modifier: Modifier = Modifier,
    topSection: @Composable () -> Unit,
    bottomSection: @Composable () -> Unit,
) {
    // Exactly two lazy items, each capped at spec.contentWidthDp and centred by
    // horizontalAlignment, so on wide screens the content stays a capped centred column while the
    // outer padding comes from spec.
    LazyColumn(
        state = listState,
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            horizontal = spec.outerHorizontalPaddingDp.dp,
            vertical = SmjAppSpacing.space12,
        ),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The width cap sits on a wrapping Box, so each section may be narrower than the cap but
        // never wider.
        item { Box(Modifier.widthIn(max = spec.contentWidthDp.dp)) { topSection() } }
        item { Box(Modifier.widthIn(max = spec.contentWidthDp.dp)) { bottomSection() } }
    }
}

/**
 * This month's income (订单收入 or 实际收入, switched by tapping), the opportunity entry and the
 * three task filters with their counts.
 */
@Composable
internal fun HomeLayeredTopSection(
    state: SelfMediaUiState,
    onMonthAllClick: () -> Unit,
    taskFilterCounts: HomeTaskFilterCounts,
    selectedTaskFilter: MutableState<HomeTaskFilter>,
    opportunityCount: Int,
    onOpportunityClick: () -> Unit,
    incomeType: HomeIncomeType,
) {
    // shownIncomeType starts from incomeType and the chips change it locally; because remember is
    // keyed on incomeType, the local choice resets whenever the caller passes a different
    // incomeType.
    var shownIncomeType by remember(incomeType) { mutableStateOf(incomeType) }
    // The report is looked up by YearMonth.toString(), the yyyy-MM form; now() is read on each
    // recomposition, so the month shown moves on only when this section recomposes, and a null
    // report shows zero income and zero confirmed orders.
    val month = state.reports.month(YearMonth.now().toString())
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "本月${shownIncomeType.label}",
                    modifier = Modifier.weight(1f),
                    style = SmjAppTextStyles.label,
                    color = SmjAppColors.textSecondary,
                )
                TextButton(onClick = onMonthAllClick, modifier = Modifier.testTag("home_month_orders")) {
                    Text("本月订单")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
                // One chip per HomeIncomeType entry; picking one changes only what this card shows
                // and does not call back to the caller.
                HomeIncomeType.entries.forEach { type ->
                    FilterChip(
                        selected = shownIncomeType == type,
                        onClick = { shownIncomeType = type },
                        label = { Text(type.label) },
                        modifier = Modifier.testTag("home_income_${type.name}"),
                    )
                }
            }
            Text(
                text = state.privacyAmount("home_month_income", projectMoney(
                    when (shownIncomeType) {
                        // A missing month report counts as 0.0 on either basis.
                        HomeIncomeType.Order -> month?.orderIncome ?: 0.0
                        HomeIncomeType.Actual -> month?.actualIncome ?: 0.0
                    },
                )),
                style = SmjAppTextStyles.metricXL,
                color = SmjAppColors.textPrimary,
                modifier = Modifier.testTag("home_month_income"),
            )
            // The confirmed count comes from the same month report whichever income type is shown.
            Text(
                text = "本月确认 ${month?.confirmedOrderCount ?: 0} 单",
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
            )
        }
        SmjSurfaceCard(modifier = Modifier.fillMaxWidth(), onClick = onOpportunityClick) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("精选商机", modifier = Modifier.weight(1f), style = SmjAppTextStyles.cardTitle)
                Text("$opportunityCount 条", style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
            // Chips follow the HomeTaskFilter declaration order; the when is exhaustive, so a new
            // filter will not compile until it has a count here and a label in
            // homeTaskFilterLabel.
            HomeTaskFilter.entries.forEach { filter ->
                val count = when (filter) {
                    HomeTaskFilter.Unarchived -> taskFilterCounts.unarchived
                    HomeTaskFilter.InProgress -> taskFilterCounts.inProgress
                    HomeTaskFilter.PendingPayment -> taskFilterCounts.pendingPayment
                }
                // The tap goes through toggleHomeTaskFilter with the current and tapped filter,
                // and its result is written to the shared state that the bottom section filters
                // by.
                FilterChip(
                    selected = selectedTaskFilter.value == filter,
                    onClick = { selectedTaskFilter.value = toggleHomeTaskFilter(selectedTaskFilter.value, filter) },
                    label = { Text("${homeTaskFilterLabel(filter)} $count") },
                    modifier = Modifier.testTag("home_filter_${filter.name}"),
                )
            }
        }
    }
}

/**
 * Chip label text for each filter; the count is appended where the chip is built.
 */
private fun homeTaskFilterLabel(filter: HomeTaskFilter): String = when (filter) {
    HomeTaskFilter.Unarchived -> "未归档"
    HomeTaskFilter.InProgress -> "进行中"
    HomeTaskFilter.PendingPayment -> "待收款"
}

/** The task board: the selected filter's deals as task cards, with add and history actions. */
@Composable
internal fun HomeLayeredBottomSection(
    spec: HomeResponsiveLayoutSpec,
    currentDeals: List<Deal>,
    currentTemplate: LedgerTemplate,
    state: SelfMediaUiState,
    onAddClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onDealClick: (Deal) -> Unit,
    onDealActionClick: (Deal) -> Unit,
    onDealRollbackClick: (Deal) -> Unit,
    selectedTaskFilter: MutableState<HomeTaskFilter>,
) {
    // One now value is used both for filtering and for every card, so the list and the cards agree
    // on timing.
    val now = rememberTaskCardNow()
    // Reading selectedTaskFilter.value here means a chip tap in the top section recomposes this
    // section with the new task list.
    val tasks = filterHomeTasks(
        deals = currentDeals,
        filter = selectedTaskFilter.value,
        now = now,
        receipts = state.business.receipts,
        template = currentTemplate,
    )
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("我的任务", modifier = Modifier.weight(1f), style = SmjAppTextStyles.sectionTitle)
            TextButton(onClick = onHistoryClick, modifier = Modifier.testTag("home_history")) { Text("全部订单") }
            TextButton(onClick = onAddClick, modifier = Modifier.testTag("home_add_deal")) {
                Icon(SmjAppIcons.add, contentDescription = null)
                Text("记一笔")
            }
        }
        // The empty state takes its title from the selected filter; the header row with its
        // buttons stays visible above it.
        if (tasks.isEmpty()) {
            UnifiedEmptyState(
                iconText = "✓",
                title = selectedTaskFilter.value.emptyTitle,
                body = "点击「记一笔」添加商单",
                density = UnifiedEmptyStateDensity.Compact,
            )
        }
        // Cards keep the order filterHomeTasks returns, and each callback captures its own deal,
        // so taps act on that card's deal.
        tasks.forEach { deal ->
            ProjectTaskCard(
                project = deal,
                template = currentTemplate,
                categories = state.business.categories,
                receipts = state.business.receipts,
                writeAccess = state.ledgerSession.writeAccess,
                now = now,
                onClick = { onDealClick(deal) },
                onPrimaryAction = { onDealActionClick(deal) },
                onRollback = { onDealRollbackClick(deal) },
            )
        }
    }
}

/**
 * Searches the given deals by brand, product, platform, contact and note; a blank query lists
 * nothing. Picking a result hands the deal on.
 */
@Composable
internal fun HomeOrderSearchDialog(
    deals: List<Deal>,
    query: String,
    onQueryChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onDealClick: (Deal) -> Unit,
) {
    // The query is trimmed for matching only; the text field still shows and edits the untrimmed
    // query.
    val needle = query.trim()
    // A blank or whitespace-only query gives no results and no not-found note.
    val results = if (needle.isEmpty()) {
        emptyList()
    } else {
        // A deal matches when any of the five fields contains the needle ignoring case; null
        // fields never match, so the needle abc matches a brand ABCD but not a null note.
        deals.filter { deal ->
            listOf(deal.brand, deal.product, deal.publishChannel, deal.prContact, deal.note)
                .any { it?.contains(needle, ignoreCase = true) == true }
        }
    }
    GlassDialogScaffold(
        title = "搜索订单",
        onDismiss = onDismiss,
        actions = { GlassDialogTextAction("关闭", onDismiss) },
    ) {
        GlassDialogTextField(
            value = query,
            onValueChange = onQueryChange,
            label = "关键词",
            placeholder = "品牌、项目、平台或备注",
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("home_search_input"),
        )
        if (needle.isNotEmpty() && results.isEmpty()) {
            GlassDialogNote("没有找到相关订单")
        }
        // Every match is listed in input order, with no cap and no sorting.
        results.forEach { deal ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onDealClick(deal) }
                    .padding(vertical = SmjAppSpacing.space8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(sketchDealTitle(deal), modifier = Modifier.weight(1f), style = SmjAppTextStyles.body)
                Text(projectMoney(deal.amount), style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
            }
        }
    }
}

/**
 * A round indicator that follows the pull: it fills with the pull progress and spins while
 * refreshing. animatedOffset is the pull distance in pixels.
 */
@Composable
internal fun LiquidPullRefreshIndicator(
    isRefreshing: Boolean,
    pullProgress: Float,
    animatedOffset: Float,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn at rest: at progress 0 while not refreshing this returns early; the
    // indicator appears once a pull starts or while refreshing.
    if (!isRefreshing && pullProgress <= 0f) return
    // The lambda form of offset moves the indicator down by half the pull distance, rounded to
    // whole pixels, so a 150px pull places it 75px lower.
    Surface(
        modifier = modifier
            .offset { IntOffset(0, (animatedOffset / 2f).roundToInt()) }
            .size(36.dp)
            .testTag("home_refresh_indicator"),
        shape = CircleShape,
        color = SmjAppColors.backgroundSurface,
        shadowElevation = 4.dp,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // An indeterminate spinner while refreshing, otherwise a determinate ring filled to
            // pullProgress.
            if (isRefreshing) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                CircularProgressIndicator(
                    progress = { pullProgress },
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}
