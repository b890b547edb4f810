/*
 * Assembles the opportunity screen: a header and a tab bar on top, then either the applications
 * list or a search field above the opportunity list. Each of these is wrapped in pull-to-refresh.
 * The selected tab picks the branch. Both branches share isRefreshing and onRefresh, so a refresh
 * is reported the same way whichever list is shown. The applications tab gets its rows from
 * OpportunityApplicationsContent, and every other tab gets them from OpportunityListItems.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityState
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary

@Composable
fun OpportunityScreenContent(
    state: OpportunityState,
    applicationsState: OpportunityApplicationsState,
    tab: OpportunityListTab,
    query: String,
    isRefreshing: Boolean,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onTabChange: (OpportunityListTab) -> Unit,
    onQueryChange: (String) -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onApplicationClick: (OpportunitySubmissionSummary) -> Unit,
    onOpportunityClick: (Opportunity) -> Unit,
    onLoadMore: () -> Unit,
    onBrowseFeatured: () -> Unit,
    onSubmit: (Opportunity) -> Unit,
) {
    val opportunities = state.opportunities
    val featured = state.featured

    // Modifier order matters here. Padding comes before background, so the background fills only
    // the area inside contentPadding. animateContentSize animates the size change when switching
    // tabs swaps the content below.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .animateContentSize()
            .padding(contentPadding)
            .background(TechColors.BgPrimary)
    ) {
        OpportunityHeader(onBack = onBack)
        OpportunityTabs(activeTab = tab, onTabChange = onTabChange)
        // The applications list keeps its search field inside the scrolling list, so it scrolls
        // away. On other tabs the search field sits outside the refresh area and stays fixed.
        if (tab == OpportunityListTab.Applications) {
            SwipeRefresh(
                state = smjSwipeRefreshState(isRefreshing),
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                OpportunityApplicationsContent(
                    state = applicationsState,
                    query = query,
                    onQueryChange = onQueryChange,
                    onRetry = onRetry,
                    onBrowseFeatured = onBrowseFeatured,
                    onApplicationClick = onApplicationClick,
                    onLoadMore = onLoadMore,
                )
            }
        } else {
            OpportunitySearchField(query, "搜索商机", "opportunity_search", onQueryChange)
            SwipeRefresh(
                state = smjSwipeRefreshState(isRefreshing),
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                // The list state is remembered inside this branch. Switching to the applications
                // tab and back therefore starts this list at the top again.
                LazyColumn(
                    state = rememberLazyListState(),
                    contentPadding = PaddingValues(OpportunityContentPadding),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // OpportunityListItems adds rows into this LazyColumn's scope rather than
                    // composing its own list. Here opportunities and featured are state's own
                    // lists, passed alongside state.
                    OpportunityListItems(
                        state = state,
                        opportunities = opportunities,
                        featured = featured,
                        tab = tab,
                        query = query,
                        onOpportunityClick = onOpportunityClick,
                        onRetry = onRetry,
                        onBrowseFeatured = onBrowseFeatured,
                        onSubmit = onSubmit,
                    )
                }
            }
        }
    }
}
