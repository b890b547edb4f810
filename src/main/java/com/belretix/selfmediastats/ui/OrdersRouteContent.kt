/*
 * Shows the screen for the current OrdersRoute, choosing one composable per route case and passing
 * it data read from SelfMediaUiState. Navigation leaves through the callbacks: drill-downs call
 * onPushRoute with a new route, switching months inside the monthly report calls onReplaceRoute,
 * and back actions call onBack. Dashboard choices such as statistics mode, selected month, search
 * visibility and share payload sit in MutableState holders passed in by the caller, so the caller
 * keeps those values, not this function. Presentations built from reports are wrapped in remember
 * keyed on their inputs, so they are rebuilt only when reports, receipts, template or the as-of
 * date change.
 */
package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.membership.MembershipEntitlement
import java.time.LocalDate

/**
 * Is stateless apart from the remembered lambdas and the monthly share-dialog flag. Every other
 * piece of UI state arrives as a parameter or MutableState, and every action leaves through a
 * callback.
 */
@Composable
internal fun OrdersRouteContent(
    route: OrdersRoute,
    state: SelfMediaUiState,
    annualAsOf: LocalDate?,
    padding: PaddingValues,
    entitlement: MembershipEntitlement,
    onProFeatureRequired: (String) -> Unit,
    entitlementResolved: Boolean,
    selectedStatisticsMonthState: MutableState<String>,
    selectedOrderYear: String?,
    onYearSelected: (String) -> Unit,
    annualListState: LazyListState,
    historicalListState: LazyListState,
    annualAnimationRegistry: AnnualAnimationRegistry,
    historicalAnimationRegistry: AnnualAnimationRegistry,
    annualListYearState: MutableState<String?>,
    onPushRoute: (OrdersRoute) -> Unit,
    ledgerSwitcherExpanded: Boolean,
    onLedgerClick: () -> Unit,
    onBack: () -> Unit,
    onReplaceRoute: (OrdersRoute) -> Unit,
    context: Context,
    onSaveDeal: (Deal) -> Unit,
    onManageCategories: (Int) -> Unit,
    onDeleteDeal: (Deal) -> Unit,
    onSaveReceipt: (Deal, Receipt) -> Unit,
    onDeleteReceipt: (Receipt) -> Unit,
    onAdvanceProject: (Deal) -> Unit,
    onRollbackProject: (Deal) -> Unit,
    onArchiveProject: (Deal) -> Unit,
    onRestoreToStage: (Deal, ProjectStage) -> Unit,
    onPublishLinksSaved: (Deal, String?) -> Unit,
    statisticsModeState: MutableState<StatisticsMode>,
    showOrderSearchDialogState: MutableState<Boolean>,
    statisticsSharePayloadState: MutableState<StatisticsSharePayload?>,
    showStatisticsShareDialogState: MutableState<Boolean>,
) {
    // The when is exhaustive over the route cases shown here. Each branch reads what it needs from
    // state on every recomposition, so a change to state redraws the active screen with fresh
    // data.
    when (route) {
        // The dashboard needs annualAsOf to be non-null whenever this route is shown; the !!
        // throws a NullPointerException otherwise. Callback lambdas are remembered with the values
        // they capture as keys, so they keep their identity across recompositions until one of
        // those values changes.
        OrdersRoute.Dashboard -> OrdersDashboardScreen(
            state = state,
            asOf = annualAsOf!!,
            padding = padding,
            statisticsMode = statisticsModeState.value,
            onStatisticsModeSelected = remember(entitlement, onProFeatureRequired, entitlementResolved) {
                { mode ->
                    if (canAccessStatisticsMode(entitlement, mode)) {
                        // The mode is stored only after canAccessStatisticsMode allows it, so a
                        // mode the entitlement does not cover never reaches statisticsModeState.
                        statisticsModeState.value = mode
                    } else {
                        // When the check fails, entitlementResolved picks the message. If it is
                        // true, the first string (an upgrade prompt) is passed. If it is false,
                        // the entitlement is still loading, so the second string asks the user to
                        // retry later rather than to upgrade.
                        onProFeatureRequired(if (entitlementResolved) "升级 Creator Pro 解锁月报与趋势" else "会员权益加载中，请稍后重试")
                    }
                }
            },
            selectedStatisticsMonth = selectedStatisticsMonthState.value,
            onStatisticsMonthSelected = remember(selectedStatisticsMonthState) {
                { monthKey -> selectedStatisticsMonthState.value = monthKey }
            },
            selectedYear = selectedOrderYear,
            onYearSelected = onYearSelected,
            annualListState = annualListState,
            historicalListState = historicalListState,
            annualAnimationRegistry = annualAnimationRegistry,
            historicalAnimationRegistry = historicalAnimationRegistry,
            annualListYear = annualListYearState.value,
            onAnnualListYearChange = remember(annualListYearState) {
                { year -> annualListYearState.value = year }
            },
            onOpenMonthReport = null,
            onOpenMonthHistory = remember(onPushRoute) {
                { month -> onPushRoute(OrdersRoute.MonthHistory(month)) }
            },
            onOpenDealDetail = remember(onPushRoute) {
                { deal -> onPushRoute(OrdersRoute.DealDetail(deal)) }
            },
            onOpenStatisticsOrders = remember(onPushRoute) {
                { period, metric ->
                    onPushRoute(
                        OrdersRoute.StatisticsOrders(
                            period = period,
                            metric = metric,
                        ),
                    )
                }
            },
            onOpenStatisticsOrderFilter = remember(onPushRoute) {
                { period, filter ->
                    onPushRoute(
                        OrdersRoute.StatisticsOrders(
                            period = period,
                            metric = StatisticsOrderMetric.ConfirmedOrders,
                            dimensionFilter = filter,
                        ),
                    )
                }
            },
            onOpenAnnualBusinessDirectory = remember(onPushRoute) {
                { year, dimension, initialSort ->
                    onPushRoute(
                        OrdersRoute.AnnualBusinessDirectory(
                            year = year,
                            dimension = dimension,
                            initialSort = initialSort,
                        ),
                    )
                }
            },
            onOpenHistoricalBusinessDirectory = remember(onPushRoute) {
                { dimension, initialSort ->
                    onPushRoute(
                        OrdersRoute.HistoricalBusinessDirectory(
                            dimension = dimension,
                            initialSort = initialSort,
                        ),
                    )
                }
            },
            onOpenMonthFromOverview = remember(selectedStatisticsMonthState) {
                { monthKey ->
                    selectedStatisticsMonthState.value = monthKey
                    // The month is written before the mode. The dashboard therefore switches to
                    // CurrentMonth with the chosen monthKey already in place instead of the
                    // previously selected month.
                    statisticsModeState.value = StatisticsMode.CurrentMonth
                }
            },
            onOpenSearch = remember {
                { showOrderSearchDialogState.value = true }
            },
            ledgerSwitcherExpanded = ledgerSwitcherExpanded,
            onLedgerClick = onLedgerClick,
            onOpenShare = remember(state) {
                { mode, year, month, historicalPresentation ->
                    statisticsSharePayloadState.value = statisticsSharePayloadFor(
                        state = state,
                        mode = mode,
                        selectedYear = year,
                        selectedMonth = month,
                        historicalPresentation = historicalPresentation,
                    )
                    // The payload is assigned before the flag is raised, so the share dialog reads
                    // a non-null payload built from the state captured by remember(state) when the
                    // lambda was created.
                    showStatisticsShareDialogState.value = true
                }
            },
        )

        is OrdersRoute.MonthReport -> {
            // A month with no report falls back to an empty period report, so the analysis screen
            // always gets a report object and never has to handle null.
            val report = state.reports.month(route.month) ?: emptyPeriodReport(route.month)
            // The flag is keyed on route.month. Moving to another month through onOpenMonth starts
            // with the dialog closed instead of carrying over the open state.
            var showShareDialog by remember(route.month) { mutableStateOf(false) }
            // Month navigation inside this screen goes through onReplaceRoute, not onPushRoute.
            // Stepping between months swaps the top route, so one back press leaves the report no
            // matter how many months were visited.
            OrdersMonthlyAnalysisScreen(
                report = report,
                state = state,
                padding = padding,
                onBack = onBack,
                onStatisticsDetailClick = { showShareDialog = true },
                onOpenFullMonthHistory = {
                    onPushRoute(OrdersRoute.MonthHistory(route.month))
                },
                onOpenDealDetail = remember(onPushRoute) {
                    { deal -> onPushRoute(OrdersRoute.DealDetail(deal)) }
                },
                onOpenStatisticsOrders = remember(route, onPushRoute) {
                    { metric ->
                        onPushRoute(
                            OrdersRoute.StatisticsOrders(
                                period = StatisticsOrderPeriod.Month(route.month),
                                metric = metric,
                            ),
                        )
                    }
                },
                onOpenStatisticsOrderFilter = remember(onPushRoute, route) {
                    { filter ->
                        onPushRoute(
                            OrdersRoute.StatisticsOrders(
                                period = StatisticsOrderPeriod.Month(route.month),
                                metric = StatisticsOrderMetric.ConfirmedOrders,
                                dimensionFilter = filter,
                            ),
                        )
                    }
                },
                onOpenMonth = remember(onReplaceRoute) {
                    { month -> onReplaceRoute(OrdersRoute.MonthReport(month)) }
                },
            )
            // The share dialog is drawn after the analysis screen in the same branch, so it
            // appears on top of it while showShareDialog is true.
            if (showShareDialog) {
                // The payload is rebuilt on each recomposition while the dialog is open, using the
                // current report and the user's report amount preference converted to a basis.
                val payload = monthlyStatisticsSharePayload(
                    report = report,
                    reportAmountBasis = state.reportAmountPreference.toReportAmountBasis(),
                )
                // Dismissing clears the local flag. Generating hands the payload to the Context
                // extension that shares the card image, and that lambda is remembered per context.
                StatisticsShareDialog(
                    payload = payload,
                    onDismiss = { showShareDialog = false },
                    onGenerate = remember(context) {
                        { payload -> context.shareStatisticsCardImage(payload) }
                    },
                )
            }
        }

        is OrdersRoute.StatisticsOrders -> {
            // The period is copied to a local val so the when below can smart-cast it to Month or
            // Year.
            val period = route.period
            // Both branches produce a period-level report. A month uses its own report or an empty
            // one. A year uses the summary of its year report, or the summary of an empty year
            // report when that year has none.
            val report = when (period) {
                is StatisticsOrderPeriod.Month -> state.reports.month(period.key)
                    ?: emptyPeriodReport(period.key)
                is StatisticsOrderPeriod.Year -> state.reports.year(period.key)?.summary
                    ?: emptyYearReport(period.key).summary
            }
            // The drilldown combines the period report with the current ledger's template, all
            // receipts and the optional dimension filter. When there is no current ledger, the
            // template is parsed from an empty string.
            val history = statisticsOrderDrilldown(
                report = report,
                period = period,
                metric = route.metric,
                template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty()),
                receipts = state.business.receipts,
                dimensionFilter = route.dimensionFilter,
            )
            // Only deal detail navigation is wired here. The history itself comes from the
            // drilldown computed on each recomposition.
            StatisticsOrderHistoryScreen(
                history = history,
                padding = padding,
                onBack = onBack,
                onOpenDealDetail = remember(onPushRoute) {
                    { deal -> onPushRoute(OrdersRoute.DealDetail(deal)) }
                },
            )
        }

        is OrdersRoute.MonthHistory -> {
            // state.reports.month returns null for a month without a report, and that nullable
            // value goes straight to monthReportOrderDetails.
            val reportDeals = monthReportOrderDetails(state.reports.month(route.month))
            val creatorAccounts = state.creatorAccounts
            // This screen gets no title override or preset, unlike the year history branch below.
            OrderHistoryScreen(
                deals = reportDeals,
                creatorAccounts = creatorAccounts,
                padding = padding,
                onBack = onBack,
                onDealClick = remember(onPushRoute) {
                    { deal -> onPushRoute(OrdersRoute.DealDetail(deal)) }
                },
            )
        }

        is OrdersRoute.YearHistory -> {
            // Uses every deal in state rather than one period's report. Narrowing to a year is
            // left to the preset passed below.
            val allDeals = state.allDeals
            val creatorAccounts = state.creatorAccounts
            // With year "2024" the title becomes "2024 年全部订单" and the preset filters to 2024. With
            // a null year the fixed all-years title is used and the preset carries a null year.
            OrderHistoryScreen(
                deals = allDeals,
                creatorAccounts = creatorAccounts,
                padding = padding,
                onBack = onBack,
                onDealClick = remember(onPushRoute) {
                    { deal -> onPushRoute(OrdersRoute.DealDetail(deal)) }
                },
                titleOverride = route.year?.let { "$it 年全部订单" } ?: "历年全部订单",
                initialPreset = OrderHistoryPreset(year = route.year),
            )
        }

        is OrdersRoute.BrandRanking -> {
            // A null route.year skips the lookup entirely, and a year with no report also yields
            // null. Both lead to the combined report below.
            val selectedYear = route.year?.let { state.reports.year(it) }
            // Without a matching year summary, the ranking spans all years.
            val report = selectedYear?.summary
                ?: combinePeriodReports(
                    key = "all",
                    reports = state.reports.years.map { it.summary },
                )
            // The counterparty breakdown and the screen both use route.basis, so the ranking order
            // and the displayed figures share one basis.
            FullBrandRankingScreen(
                title = buildString {
                    // The title is built from up to three pieces. For year "2024" it starts with
                    // "2024 年"; without a year it starts directly with route.title.
                    if (route.year != null) append("${route.year} 年")
                    append(route.title)
                    // The fixed suffix always closes the title, whether or not a year prefix was
                    // added.
                    append("排行")
                },
                breakdown = report.counterpartyBreakdown(route.basis),
                basis = route.basis,
                padding = padding,
                onBack = onBack,
            )
        }

        is OrdersRoute.AnnualBusinessDirectory -> {
            // A year without a report falls back to an empty year report, so the presentation
            // always has a current-year input.
            val currentYear = state.reports.year(route.year) ?: emptyYearReport(route.year)
            // The previous year is found by arithmetic on the key: "2024" parses to 2024 and looks
            // up "2023". A key that does not parse as an Int, or a missing previous report, leaves
            // previousYear null.
            val previousYear = route.year.toIntOrNull()
                ?.let { state.reports.year((it - 1).toString()) }
            // The template comes from the current ledger's stored template string. When no ledger
            // is current, it is parsed from an empty string.
            val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
            val receipts = state.business.receipts
            // The keys cover every input of the builder, so the annual presentation is rebuilt
            // only when one of them changes. annualAsOf!! is evaluated only while the block runs,
            // and then it must be non-null.
            val annualPresentation = remember(currentYear, previousYear, receipts, template, annualAsOf) {
                buildAnnualStatisticsPresentation(
                    report = currentYear,
                    previousReport = previousYear,
                    receipts = state.business.receipts,
                    template = template,
                    asOf = annualAsOf!!,
                )
            }
            // The title and the rows follow the same route.dimension. A Platform route lists the
            // platform breakdown and a Brand route lists the brand breakdown.
            StatisticsBusinessDirectoryScreen(
                title = when (route.dimension) {
                    AnnualBusinessDimension.Platform -> "合作平台"
                    AnnualBusinessDimension.Brand -> "合作品牌"
                },
                scopeLabel = "${route.year} 年度报表",
                dimension = route.dimension,
                rows = when (route.dimension) {
                    AnnualBusinessDimension.Platform -> annualPresentation.platformBreakdown
                    AnnualBusinessDimension.Brand -> annualPresentation.brandBreakdown
                },
                initialSort = route.initialSort,
                contentPadding = padding,
                onBack = onBack,
                onRowClick = remember(onPushRoute, route) {
                    { name ->
                        onPushRoute(
                            OrdersRoute.AnnualAnalysis(
                                year = route.year,
                                dimension = route.dimension,
                                selectedName = name,
                            ),
                        )
                    }
                },
            )
        }

        is OrdersRoute.HistoricalBusinessDirectory -> {
            // Unlike the annual directory, this branch covers all year reports together and has no
            // previous-year comparison.
            val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
            val years = state.reports.years
            val receipts = state.business.receipts
            // The keys are the full list of year reports, the receipts, the template and the as-of
            // date. A change to any of them rebuilds the cross-year presentation; otherwise the
            // cached one is reused.
            val historicalPresentation = remember(years, receipts, template, annualAsOf) {
                buildHistoricalStatisticsPresentation(
                    reports = state.reports.years,
                    receipts = state.business.receipts,
                    template = template,
                    asOf = annualAsOf!!,
                )
            }
            // The scope label is fixed to the all-years overview, and row taps push
            // HistoricalAnalysis, which carries no year.
            StatisticsBusinessDirectoryScreen(
                title = when (route.dimension) {
                    AnnualBusinessDimension.Platform -> "合作平台"
                    AnnualBusinessDimension.Brand -> "合作品牌"
                },
                scopeLabel = "历年总览",
                dimension = route.dimension,
                rows = when (route.dimension) {
                    AnnualBusinessDimension.Platform -> historicalPresentation.platformBreakdown
                    AnnualBusinessDimension.Brand -> historicalPresentation.brandBreakdown
                },
                initialSort = route.initialSort,
                contentPadding = padding,
                onBack = onBack,
                onRowClick = remember(onPushRoute, route) {
                    { name ->
                        onPushRoute(
                            OrdersRoute.HistoricalAnalysis(
                                dimension = route.dimension,
                                selectedName = name,
                            ),
                        )
                    }
                },
            )
        }

        is OrdersRoute.AnnualAnalysis -> {
            // Builds the same inputs as the annual directory branch: the current year report with
            // an empty fallback, and the previous year found by numeric key.
            val currentYear = state.reports.year(route.year) ?: emptyYearReport(route.year)
            val previousYear = route.year.toIntOrNull()
                ?.let { state.reports.year((it - 1).toString()) }
            val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
            val receipts = state.business.receipts
            // Uses the same builder and remember keys as the directory. The analysis and the list
            // it was opened from therefore show identical breakdowns for the same inputs.
            val presentation = remember(currentYear, previousYear, receipts, template, annualAsOf) {
                buildAnnualStatisticsPresentation(
                    report = currentYear,
                    previousReport = previousYear,
                    receipts = state.business.receipts,
                    template = template,
                    asOf = annualAsOf!!,
                )
            }
            // initialName comes from the directory row that was tapped. The screen starts on that
            // entry within the chosen dimension.
            AnnualDimensionAnalysisScreen(
                presentation = presentation,
                dimension = route.dimension,
                initialName = route.selectedName,
                contentPadding = padding,
                onBack = onBack,
            )
        }

        is OrdersRoute.HistoricalAnalysis -> {
            // Mirrors the historical directory branch, so the analysis is computed from the same
            // cross-year inputs as the list that opened it.
            val template = LedgerTemplate.fromStorage(state.ledgerSession.currentLedger?.template.orEmpty())
            val years = state.reports.years
            val receipts = state.business.receipts
            val presentation = remember(years, receipts, template, annualAsOf) {
                buildHistoricalStatisticsPresentation(
                    reports = state.reports.years,
                    receipts = state.business.receipts,
                    template = template,
                    asOf = annualAsOf!!,
                )
            }
            HistoricalDimensionAnalysisScreen(
                presentation = presentation,
                dimension = route.dimension,
                initialName = route.selectedName,
                contentPadding = padding,
                onBack = onBack,
            )
        }

        is OrdersRoute.DealDetail -> {
            // Records the current ledger id so the lookup below can be checked against the ledger
            // the user is viewing.
            val currentLedger = state.ledgerSession.currentLedgerId
            // The project is matched on both ledger id and project uuid. A uuid that is equal but
            // belongs to another ledger does not match.
            val deal = state.business.projects.firstOrNull {
                it.ledgerId == route.ledgerId && it.projectUuid == route.projectUuid
            }
            // The detail screen opens only when the project is found and the route's ledger is the
            // current one. If either check fails, the fallback message is shown instead.
            if (deal != null && route.ledgerId == currentLedger) {
                val template = LedgerTemplate.fromStorage(
                    state.ledgerSession.currentLedger?.template.orEmpty(),
                )
                // Each action lambda is remembered with the found deal as a key. When state
                // provides a new deal instance, the lambdas are rebuilt and act on that instance,
                // not an older one.
                ProjectDetailScreen(
                    project = deal,
                    template = template,
                    categories = state.business.categories,
                    creatorAccounts = state.creatorAccounts,
                    receipts = state.business.receipts,
                    writeAccess = state.ledgerSession.writeAccess,
                    padding = padding,
                    onBack = onBack,
                    onSaveProject = onSaveDeal,
                    onManageCategories = onManageCategories,
                    onDelete = remember(onDeleteDeal, deal) {
                        { onDeleteDeal(deal) }
                    },
                    onSaveReceipt = remember(onSaveReceipt, deal) {
                        { receipt -> onSaveReceipt(deal, receipt) }
                    },
                    onDeleteReceipt = onDeleteReceipt,
                    onAdvance = remember(onAdvanceProject, deal) {
                        { onAdvanceProject(deal) }
                    },
                    onRollback = remember(onRollbackProject, deal) {
                        { onRollbackProject(deal) }
                    },
                    onArchive = remember(onArchiveProject, deal) {
                        { onArchiveProject(deal) }
                    },
                    onRestoreToStage = remember(onRestoreToStage, deal) {
                        { targetStage -> onRestoreToStage(deal, targetStage) }
                    },
                )
            } else {
                // The project is missing or belongs to another ledger.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    // Places the message above the back button, centred horizontally within the
                    // full-size box.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = "该项目不属于当前账本",
                            color = unifiedTextSecondary,
                        )
                        // Gives a way out of a detail route that cannot be shown, using the same
                        // onBack as the other screens.
                        TextButton(onClick = onBack) { Text("返回") }
                    }
                }
            }
        }

        is OrdersRoute.LinkSupplement -> {
            // Uses the deal stored in the route itself, not a fresh lookup in state.
            val deal = route.deal
            // isSaving is always false here, so the screen never shows a saving state from this
            // call site.
            LinkSupplementScreen(
                deal = deal,
                padding = padding,
                isSaving = false,
                onBack = onBack,
                onSave = remember(onPublishLinksSaved, route, onBack) {
                    {
                        // The save callback runs first with the route's deal and the entered
                        // value, which may be null.
                        onPublishLinksSaved(route.deal, it)
                        // onBack runs right after onPublishLinksSaved returns, so this screen is
                        // popped after the save call, not after the save has finished.
                        onBack()
                    }
                },
            )
        }
    }
}
