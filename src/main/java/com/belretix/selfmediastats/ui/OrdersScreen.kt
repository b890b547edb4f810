/*
 * Holds the Statistics tab's local UI state and hands it, with the current route, to
 * OrdersRouteContent, which draws whichever route is on top. Dashboard state is passed down as
 * MutableState holders, so the route content can both read and write it. The caller owns the route
 * stack and moves it through onPushRoute, onReplaceRoute and onBack. After the route content, the
 * order search and share dialogs are drawn over it. Each dialog opens only when the route content
 * sets its holder, because this function itself only ever closes them.
 */
package com.belretix.selfmediastats.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.membership.MembershipEntitlement
import java.time.LocalDate
import java.time.YearMonth

/**
 * The Statistics tab. The route stack lives with the caller; this screen keeps the dashboard's
 * mode, period, list positions and animation registries, and shows the order search and the share
 * dialog the routes ask for. System back pops the route stack while it is deeper than the
 * dashboard.
 */
@Composable
internal fun OrdersScreen(
    state: SelfMediaUiState,
    entitlement: MembershipEntitlement,
    entitlementResolved: Boolean,
    onProFeatureRequired: (String) -> Unit,
    padding: PaddingValues,
    navigation: OrdersNavigationState,
    selectedOrderYear: String?,
    onYearSelected: (String) -> Unit,
    onPushRoute: (OrdersRoute) -> Unit,
    onReplaceRoute: (OrdersRoute) -> Unit,
    onBack: () -> Unit,
    onSaveDeal: (Deal) -> Unit,
    onManageCategories: (Int) -> Unit,
    onDeleteDeal: (Deal) -> Unit,
    onPublishLinksSaved: (Deal, String?) -> Unit,
    onSaveReceipt: (Deal, Receipt) -> Unit,
    onDeleteReceipt: (Receipt) -> Unit,
    onAdvanceProject: (Deal) -> Unit,
    onRollbackProject: (Deal) -> Unit,
    onArchiveProject: (Deal) -> Unit,
    onRestoreToStage: (Deal, ProjectStage) -> Unit,
    ledgerSwitcherExpanded: Boolean,
    onLedgerClick: () -> Unit,
) {
    // Captured once per composition and passed both to the route content and to the share dialog's
    // image generation below.
    val context = LocalContext.current
    // The reports are read as of the day the tab was first shown.
    val annualAsOf = remember { LocalDate.now() }
    // rememberSaveable lets the chosen mode and month survive activity recreation; the month is
    // kept as YearMonth text in year-month form, starting at the month of annualAsOf.
    val statisticsModeState = rememberSaveable { mutableStateOf(StatisticsMode.CurrentMonth) }
    val selectedStatisticsMonthState = rememberSaveable { mutableStateOf(YearMonth.from(annualAsOf).toString()) }
    // The annual and historical lists each have their own scroll state, so switching between them
    // keeps each position.
    val annualListState = rememberLazyListState()
    val historicalListState = rememberLazyListState()
    // Kept across recompositions and separate per list, so the two lists never share animation
    // bookkeeping.
    val annualAnimationRegistry = remember { AnnualAnimationRegistry() }
    val historicalAnimationRegistry = remember { AnnualAnimationRegistry() }
    // Starts as null and is read and written only through the route content; nothing in this
    // function changes it.
    val annualListYearState = remember { mutableStateOf<String?>(null) }
    // Plain remember, unlike the mode and month above, so dialog visibility, the search query and
    // the share payload are lost when the activity is recreated.
    val showOrderSearchDialogState = remember { mutableStateOf(false) }
    val orderSearchQuery = remember { mutableStateOf("") }
    val statisticsSharePayloadState = remember { mutableStateOf<StatisticsSharePayload?>(null) }
    val showStatisticsShareDialogState = remember { mutableStateOf(false) }

    // Enabled only while navigation.canPop, so at the dashboard root the back press goes to any
    // outer handler or the system default instead.
    BackHandler(enabled = navigation.canPop, onBack = onBack)

    OrdersRouteContent(
        route = navigation.current,
        state = state,
        annualAsOf = annualAsOf,
        padding = padding,
        entitlement = entitlement,
        onProFeatureRequired = onProFeatureRequired,
        entitlementResolved = entitlementResolved,
        selectedStatisticsMonthState = selectedStatisticsMonthState,
        selectedOrderYear = selectedOrderYear,
        onYearSelected = onYearSelected,
        annualListState = annualListState,
        historicalListState = historicalListState,
        annualAnimationRegistry = annualAnimationRegistry,
        historicalAnimationRegistry = historicalAnimationRegistry,
        annualListYearState = annualListYearState,
        onPushRoute = onPushRoute,
        ledgerSwitcherExpanded = ledgerSwitcherExpanded,
        onLedgerClick = onLedgerClick,
        onBack = onBack,
        onReplaceRoute = onReplaceRoute,
        context = context,
        onSaveDeal = onSaveDeal,
        onManageCategories = onManageCategories,
        onDeleteDeal = onDeleteDeal,
        onSaveReceipt = onSaveReceipt,
        onDeleteReceipt = onDeleteReceipt,
        onAdvanceProject = onAdvanceProject,
        onRollbackProject = onRollbackProject,
        onArchiveProject = onArchiveProject,
        onRestoreToStage = onRestoreToStage,
        onPublishLinksSaved = onPublishLinksSaved,
        statisticsModeState = statisticsModeState,
        showOrderSearchDialogState = showOrderSearchDialogState,
        statisticsSharePayloadState = statisticsSharePayloadState,
        showStatisticsShareDialogState = showStatisticsShareDialogState,
    )

    // The search runs over state.allDeals, every deal and not just the current period's. Picking a
    // deal closes the dialog before pushing its detail route.
    if (showOrderSearchDialogState.value) {
        // Closing the dialog or picking an order clears the query, so the search reopens empty.
        HomeOrderSearchDialog(
            deals = state.allDeals,
            query = orderSearchQuery.value,
            onQueryChange = { orderSearchQuery.value = it },
            onDismiss = {
                showOrderSearchDialogState.value = false
                orderSearchQuery.value = ""
            },
            onDealClick = { deal ->
                showOrderSearchDialogState.value = false
                orderSearchQuery.value = ""
                onPushRoute(OrdersRoute.DealDetail(deal))
            },
        )
    }

    // Read into a local so the smart cast to non-null holds for the call below.
    val sharePayload = statisticsSharePayloadState.value
    // The dialog needs both the flag and a payload; with the flag set but no payload, nothing is
    // shown.
    if (showStatisticsShareDialogState.value && sharePayload != null) {
        // Dismissing clears only the flag and leaves the payload in place. Generating shares the
        // payload the dialog hands back, through the context captured above.
        StatisticsShareDialog(
            payload = sharePayload,
            onDismiss = { showStatisticsShareDialogState.value = false },
            onGenerate = { payload -> context.shareStatisticsCardImage(payload) },
        )
    }
}
