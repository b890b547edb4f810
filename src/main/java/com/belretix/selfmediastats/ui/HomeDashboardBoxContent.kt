/*
 * Lays out the home dashboard inside a width-aware box. The available width is measured once and
 * turned into a responsive layout spec. That spec sizes the header, an optional login banner and a
 * layered scroll area, stacked top to bottom in a column. A pull-to-refresh indicator and, when
 * requested, an order search dialog are drawn over that column. Screen state is shared through
 * MutableState parameters: the header's search button and the dialog both write showHomeSearch and
 * homeSearchQuery, and the same selectedTaskFilter holder is passed to both the top and bottom
 * sections.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate

/**
 * Being an extension on BoxWithConstraintsScope gives access to maxWidth and align(). The refresh
 * indicator and dialog are siblings of the Column, so they overlay the content instead of pushing
 * it down.
 */
@Composable
internal fun BoxWithConstraintsScope.HomeDashboardBoxContent(
    isRefreshing: Boolean,
    pullProgress: Float,
    indicatorOffset: Float,
    currentDeals: List<Deal>,
    onDealClick: (Deal) -> Unit,
    showLocalLoginReminder: Boolean,
    listState: LazyListState,
    state: SelfMediaUiState,
    ledgerSwitcherExpanded: Boolean,
    onCalendarClick: () -> Unit,
    onLedgerClick: () -> Unit,
    showHomeSearch: MutableState<Boolean>,
    onLoginClick: () -> Unit,
    contentPullOffset: State<Dp>,
    onMonthAllClick: () -> Unit,
    taskFilterCounts: HomeTaskFilterCounts,
    selectedTaskFilter: MutableState<HomeTaskFilter>,
    opportunityCount: Int,
    onOpportunityClick: () -> Unit,
    currentTemplate: LedgerTemplate,
    onAddClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onDealActionClick: (Deal) -> Unit,
    onDealRollbackClick: (Deal) -> Unit,
    homeSearchQuery: MutableState<String>,
    incomeType: HomeIncomeType,
) {
    // The width is truncated to whole dp before choosing the spec, so a 411.7dp width is looked up
    // as 411.
    val spec = homeResponsiveLayout(maxWidth.value.toInt())
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = spec.outerHorizontalPaddingDp.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            // widthIn(max) followed by fillMaxWidth makes the header fill the padded row up to
            // contentWidthDp and no further. The outer TopCenter alignment then centres it on
            // wider screens.
            Box(
                modifier = Modifier
                    .widthIn(max = spec.contentWidthDp.dp)
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Calendar status is computed from state.allDeals, not from currentDeals, and is
                // recalculated on each recomposition of this block.
                HomeDashboardHeader(
                    ledgerSession = state.ledgerSession,
                    calendarEntryStatus = calendarEntryStatus(state.allDeals),
                    ledgerSwitcherExpanded = ledgerSwitcherExpanded,
                    onSearchClick = { showHomeSearch.value = true },
                    onCalendarClick = onCalendarClick,
                    onLedgerClick = onLedgerClick
                )
            }
        }

        // The banner is placed only while the flag is true. Its 8dp vertical padding is added as
        // well, so hiding it shifts the scroll area up by the banner plus 16dp.
        if (showLocalLoginReminder) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = spec.outerHorizontalPaddingDp.dp,
                        vertical = 8.dp
                    ),
                contentAlignment = Alignment.TopCenter
            ) {
                LocalLedgerLoginBanner(
                    onLoginClick = onLoginClick,
                    modifier = Modifier
                        .widthIn(max = spec.contentWidthDp.dp)
                        .fillMaxWidth()
                )
            }
        }
        // weight(1f) gives the scroll layout all height left after the header and banner. The y
        // offset only moves it visually by the pull distance, without changing its measured size;
        // reading contentPullOffset.value here recomposes this call as the pull changes.
        HomeLayeredScrollLayout(
            listState = listState,
            spec = spec,
            modifier = Modifier
                .weight(1f)
                .offset(y = contentPullOffset.value),
            topSection = {
                HomeLayeredTopSection(
                    state = state,
                    onMonthAllClick = onMonthAllClick,
                    taskFilterCounts = taskFilterCounts,
                    selectedTaskFilter = selectedTaskFilter,
                    opportunityCount = opportunityCount,
                    onOpportunityClick = onOpportunityClick,
                    incomeType = incomeType,
                )
            },
            bottomSection = {
                HomeLayeredBottomSection(
                    spec = spec,
                    currentDeals = currentDeals,
                    currentTemplate = currentTemplate,
                    state = state,
                    onAddClick = onAddClick,
                    onHistoryClick = onHistoryClick,
                    onDealClick = onDealClick,
                    onDealActionClick = onDealActionClick,
                    onDealRollbackClick = onDealRollbackClick,
                    selectedTaskFilter = selectedTaskFilter
                )
            }
        )
    }
    // The indicator is aligned to the top centre of the whole box. It is pushed down by the top
    // bar height plus 12dp so it appears below that bar.
    LiquidPullRefreshIndicator(
        isRefreshing = isRefreshing,
        pullProgress = pullProgress,
        animatedOffset = indicatorOffset,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(top = unifiedTopBarHeight + 12.dp)
    )
    // The dialog exists only while showHomeSearch is true. Closing it and picking a deal both
    // reset the query to empty, so reopening starts with a blank search.
    if (showHomeSearch.value) {
        val query = homeSearchQuery.value
        HomeOrderSearchDialog(
            deals = currentDeals,
            query = query,
            onQueryChange = { homeSearchQuery.value = it },
            onDismiss = {
                showHomeSearch.value = false
                homeSearchQuery.value = ""
            },
            onDealClick = { deal ->
                showHomeSearch.value = false
                homeSearchQuery.value = ""
                onDealClick(deal)
            }
        )
    }
}
