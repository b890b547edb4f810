/*
 * Draws the Statistics tab. OrdersDashboardScreen resolves the active month and year from the
 * caller's stored selection and the report keys present in the state. It then builds the period
 * wheel for the current mode and memoizes both the annual and the all-years presentation. Below
 * the header it stacks the mode tabs, the header content and the mode content, and resets the
 * annual list's scroll when the year changes. Mode, month, year, ledger switcher and list scroll
 * state all belong to the caller; this code only reads them and reports taps back.
 * StatisticsModeTabs, UnifiedStatisticsHeader and MonthlyReportContent are the tab strip, the
 * wheel bar and the month view used for the pieces.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import java.time.LocalDate
import java.time.YearMonth

/**
 * Height the floating bottom navigation covers at the foot of a tab; the app scaffold keeps the
 * same 92dp clear below its content while the navigation shows.
 */
internal val FloatingBottomNavSafePadding = 92.dp

/**
 * The Statistics tab's dashboard: ledger title, mode tabs, the period wheel with search and share,
 * and the month overview, annual report or all-years overview below. A mode tap is handed to
 * onStatisticsModeSelected, which decides whether the mode may open.
 */
@Composable
internal fun OrdersDashboardScreen(
    state: SelfMediaUiState,
    asOf: LocalDate,
    padding: PaddingValues,
    statisticsMode: StatisticsMode,
    onStatisticsModeSelected: (StatisticsMode) -> Unit,
    selectedStatisticsMonth: String,
    onStatisticsMonthSelected: (String) -> Unit,
    selectedYear: String?,
    onYearSelected: (String) -> Unit,
    annualListState: LazyListState,
    historicalListState: LazyListState,
    annualAnimationRegistry: AnnualAnimationRegistry,
    historicalAnimationRegistry: AnnualAnimationRegistry,
    annualListYear: String?,
    onAnnualListYearChange: (String?) -> Unit,
    onOpenMonthReport: ((String) -> Unit)?,
    onOpenMonthHistory: (String) -> Unit,
    onOpenDealDetail: (Deal) -> Unit,
    onOpenStatisticsOrders: (StatisticsOrderPeriod, StatisticsOrderMetric) -> Unit,
    onOpenStatisticsOrderFilter: (StatisticsOrderPeriod, StatisticsOrderDimensionFilter) -> Unit,
    onOpenAnnualBusinessDirectory: (String, AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
    onOpenHistoricalBusinessDirectory: (AnnualBusinessDimension, StatisticsBusinessSort) -> Unit,
    onOpenMonthFromOverview: (String) -> Unit,
    onOpenSearch: () -> Unit,
    ledgerSwitcherExpanded: Boolean,
    onLedgerClick: () -> Unit,
    onOpenShare: (StatisticsMode, String, String, HistoricalStatisticsPresentation) -> Unit,
) {
    // The keys of the reports in the state are the periods that can be chosen on the wheels.
    val monthKeys = state.reports.months.map { it.key }
    val yearKeys = state.reports.years.map { it.year }
    // The stored selection may name a period that has no report. The resolve helpers are therefore
    // given the known keys and the month or year of asOf along with it.
    val activeMonth = resolveStatisticsMonth(selectedStatisticsMonth, monthKeys, YearMonth.from(asOf))
    val activeYear = resolveStatisticsYear(selectedYear, yearKeys, asOf.year)
    // The when is exhaustive over StatisticsMode, so each mode has exactly one wheel state. The
    // all-years wheel needs no keys.
    val periodWheelState = when (statisticsMode) {
        StatisticsMode.CurrentMonth -> statisticsMonthWheelState(activeMonth, monthKeys, YearMonth.from(asOf))
        StatisticsMode.Annual -> statisticsYearWheelState(activeYear, yearKeys, asOf.year)
        StatisticsMode.AllYears -> statisticsAllYearsWheelState()
    }
    // With no current ledger, an empty storage string is handed to LedgerTemplate.fromStorage.
    val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
    val receipts = state.business.receipts
    // A year with no report still gets an empty report, so the annual view always has a report to
    // present.
    val currentYearReport = state.reports.year(activeYear) ?: emptyYearReport(activeYear)
    // The previous year's key is found by numeric subtraction and converted back to text. It is
    // null when activeYear is not a number or when that year has no report.
    val previousYearReport = activeYear.toIntOrNull()?.let { state.reports.year((it - 1).toString()) }
    // Both presentations are built in every mode, even when they are not on screen. remember
    // rebuilds one only when one of its listed inputs no longer compares equal.
    val annualPresentation = remember(currentYearReport, previousYearReport, receipts, template, asOf) {
        buildAnnualStatisticsPresentation(
            report = currentYearReport,
            previousReport = previousYearReport,
            receipts = receipts,
            template = template,
            asOf = asOf,
        )
    }
    // The all-years presentation depends on every year report, not on the active year, so
    // switching years does not rebuild it.
    val historicalPresentation = remember(state.reports.years, receipts, template, asOf) {
        buildHistoricalStatisticsPresentation(
            reports = state.reports.years,
            receipts = receipts,
            template = template,
            asOf = asOf,
        )
    }
    // The annual list keeps its scroll position only for the year it was scrolled in; another year
    // starts from the top.
    LaunchedEffect(activeYear) {
        // The effect runs on first composition and on every change of activeYear. When the
        // caller's remembered list year already equals the active year, as when returning to the
        // tab, the scroll position is kept. Otherwise the list jumps to the top and the new year
        // is recorded through onAnnualListYearChange.
        if (annualListYear != activeYear) {
            annualListState.scrollToItem(0)
            onAnnualListYearChange(activeYear)
        }
    }
    // Only the top inset is taken from padding; the bottom of padding is not applied in this
    // column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(top = padding.calculateTopPadding())
            .testTag("orders_dashboard"),
    ) {
        // The ledger name is the tap target that opens or closes the ledger switcher. The arrow
        // shows ledgerSwitcherExpanded, and without a ledger the title reads "统计".
        UnifiedTopLevelHeader(
            modifier = Modifier.padding(horizontal = SmjAppSizes.pageHorizontal),
            titleContent = {
                Row(
                    modifier = Modifier
                        .clickable(onClick = onLedgerClick)
                        .testTag("orders_ledger_title"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = state.ledgerSession.currentLedger?.name ?: "统计",
                        style = SmjAppTextStyles.pageTitle,
                        color = SmjAppColors.textPrimary,
                    )
                    Icon(
                        imageVector = if (ledgerSwitcherExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = "切换账本",
                        tint = SmjAppColors.textSecondary,
                    )
                }
            },
        )
        Spacer(Modifier.height(SmjAppSpacing.space8))
        // A tab tap goes through onStatisticsModeSelected, and the back-to-all-years action below
        // uses the same callback with AllYears, so every mode change passes the caller's check.
        StatisticsModeTabs(selected = statisticsMode, onSelected = onStatisticsModeSelected)
        // The header content gets both the active month and year and sends wheel selections to the
        // month or year callback. onShare receives the mode and periods when called, not here.
        OrdersDashboardHeaderContent(
            selectedMode = statisticsMode,
            activeYear = activeYear,
            activeMonth = activeMonth,
            periodWheelState = periodWheelState,
            historicalPresentation = historicalPresentation,
            onYearSelected = onYearSelected,
            onMonthSelected = onStatisticsMonthSelected,
            onBackToAllYears = { onStatisticsModeSelected(StatisticsMode.AllYears) },
            onSearch = onOpenSearch,
            onShare = onOpenShare,
        )
        // weight(1f) gives the mode content all the height left under the header rows.
        StatisticsReferenceWidthLayout(modifier = Modifier.weight(1f).fillMaxWidth()) {
            OrdersDashboardModeContent(
                state = state,
                activeYear = activeYear,
                activeMonth = activeMonth,
                selectedMode = statisticsMode,
                historicalPresentation = historicalPresentation,
                annualPresentation = annualPresentation,
                historicalListState = historicalListState,
                annualListState = annualListState,
                historicalAnimationRegistry = historicalAnimationRegistry,
                annualAnimationRegistry = annualAnimationRegistry,
                onDealClick = onOpenDealDetail,
                onStatisticsMetricClick = onOpenStatisticsOrders,
                onStatisticsDimensionClick = onOpenStatisticsOrderFilter,
                onAnnualBusinessDirectoryClick = onOpenAnnualBusinessDirectory,
                onHistoricalBusinessDirectoryClick = onOpenHistoricalBusinessDirectory,
                onYearSelected = onYearSelected,
                onModeSelected = onStatisticsModeSelected,
                // Without a month report the month's orders open as the plain order list.
                onViewCurrentMonthOrders = onOpenMonthReport ?: onOpenMonthHistory,
                onAnnualMonthClick = onOpenMonthFromOverview,
            )
        }
    }
}

/**
 * One equal-width tab per statistics mode, in declaration order.
 */
@Composable
private fun StatisticsModeTabs(
    selected: StatisticsMode,
    onSelected: (StatisticsMode) -> Unit,
) {
    // The row spans the page width, and each tab takes an equal weighted share of it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SmjAppSizes.pageHorizontal),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        StatisticsMode.entries.forEach { mode ->
            val isSelected = mode == selected
            // selectable with Role.Tab tells accessibility services which tab is selected. The
            // minimum height keeps a short label from shrinking the touch target.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = SmjAppSpacing.space40)
                    .testTag("statistics_mode:${mode.name}")
                    .selectable(selected = isSelected, role = Role.Tab, onClick = { onSelected(mode) }),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = if (isSelected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSurface,
                border = BorderStroke(1.dp, if (isSelected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle),
            ) {
                Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(vertical = SmjAppSpacing.space10)) {
                    Text(
                        text = mode.label,
                        style = SmjAppTextStyles.label,
                        color = if (isSelected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                    )
                }
            }
        }
    }
}

/**
 * The period wheel with its search and share buttons. Outside the all-years overview a button
 * leads back to it.
 */
@Composable
internal fun UnifiedStatisticsHeader(
    periodWheelState: StatisticsPeriodWheelState,
    onPeriodKeySelected: (String) -> Unit,
    onBackToAllYears: () -> Unit,
    onSearch: () -> Unit,
    onShare: () -> Unit,
) {
    // The search and share buttons sit at the end of the row, and the wheel takes the remaining
    // width between them and the optional back button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SmjAppSizes.pageHorizontal, vertical = SmjAppSpacing.space8)
            .testTag("statistics_header"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The current key is compared with the key of a freshly built all-years wheel state;
        // equality means the overview is already showing. Any month or year wheel has a different
        // key and so shows the "历年" button.
        if (periodWheelState.currentKey != statisticsAllYearsWheelState().currentKey) {
            TextButton(onClick = onBackToAllYears, modifier = Modifier.testTag("statistics_back_to_all_years")) {
                Text(text = "历年")
            }
        }
        // weight(1f) lets the wheel fill whatever space the buttons leave.
        StatisticsPeriodWheel(
            state = periodWheelState,
            onSelect = onPeriodKeySelected,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onSearch, modifier = Modifier.testTag("statistics_search")) {
            Icon(Icons.Filled.Search, contentDescription = "搜索订单", tint = SmjAppColors.iconPrimary)
        }
        IconButton(onClick = onShare, modifier = Modifier.testTag("statistics_share")) {
            Icon(Icons.Filled.Share, contentDescription = "分享统计", tint = SmjAppColors.iconPrimary)
        }
    }
}

/**
 * The month overview: the month's receipts and orders, profit composition, platform and brand
 * composition, and the month's orders.
 */
@Composable
internal fun MonthlyReportContent(
    state: SelfMediaUiState,
    activeMonth: String,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
    onViewCurrentMonthOrders: () -> Unit,
    onDealClick: (Deal) -> Unit,
    onMetricClick: (StatisticsOrderMetric) -> Unit,
    onDimensionClick: (StatisticsOrderDimensionFilter) -> Unit,
) {
    // A month with no report gets an empty period report, so every card below still has figures to
    // draw.
    val report = state.reports.month(activeMonth) ?: emptyPeriodReport(activeMonth)
    val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
    // The presentation is recomputed only when the report, the projects, the receipts or the
    // template change. Recomposition for other reasons reuses it.
    val presentation = remember(report, state.business.projects, state.business.receipts, template) {
        buildMonthlyStatisticsPresentation(
            report = report,
            projects = state.business.projects,
            receipts = state.business.receipts,
            template = template,
        )
    }
    // The caller provides the content padding, so this list adds no inset of its own.
    LazyColumn(
        modifier = modifier.testTag("monthly_report_list"),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
    ) {
        // Fixed string keys keep each card's item identity and scroll position when the
        // presentation changes.
        item(key = "monthly-summary") {
            MonthlySummaryCard(presentation = presentation, onMetricClick = onMetricClick)
        }
        item(key = "monthly-profit") {
            SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("monthly_profit_card")) {
                Text(text = "利润构成", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
                Spacer(Modifier.height(SmjAppSpacing.space12))
                MonthlyProfitCompositionOverview(items = presentation.profitComposition)
            }
        }
        item(key = "monthly-platform") {
            // The item helpers return lambdas that are run with this item's scope.
            MonthlyPlatformCompositionItem(presentation, onDimensionClick).invoke(this)
        }
        item(key = "monthly-brand") {
            MonthlyBrandCompositionItem(presentation, onDimensionClick).invoke(this)
        }
        item(key = "monthly-orders") {
            MonthlyOrderEntryItem(report, onViewCurrentMonthOrders).invoke(this)
        }
        // The same order list source as the month report's "orders" item, so both list the same
        // deals.
        item(key = "monthly-order-list") {
            MonthlyOrderList(deals = monthReportOrderDetails(report), onDealClick = onDealClick)
        }
    }
}
