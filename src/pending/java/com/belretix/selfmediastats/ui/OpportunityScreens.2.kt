package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityState
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary
import kotlinx.coroutines.delay

@Composable
fun OpportunityListScreen(
    state: OpportunityState,
    applicationsState: OpportunityApplicationsState,
    selectedTab: OpportunityListTab,
    searchOwnerKey: String,
    hasMoreDays: Boolean,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onOpportunityClick: (Opportunity) -> Unit,
    onSearch: (String) -> Unit,
    onLoadMore: () -> Unit,
    onPromotionClick: () -> Unit,
    onTabRequested: (OpportunityListTab) -> Unit,
    onApplicationsSearch: (String) -> Unit,
    onApplicationsLoadMore: () -> Unit,
    onApplicationsRetry: () -> Unit,
    onApplicationClick: (OpportunitySubmissionSummary) -> Unit
) {
    // Tab 切换时取消 Featured 旧查询的 debounce。
    val latestOnSearch = rememberUpdatedState(onSearch)
    val latestOnApplicationsSearch = rememberUpdatedState(onApplicationsSearch)
    // Keyed on searchOwnerKey and the committed query, so the field resets to state.query whenever
    // either changes, and otherwise keeps what the user typed across configuration changes.
    val featuredQueryInput = rememberSaveable(searchOwnerKey, state.query) { mutableStateOf(state.query) }
    // The Favorites keyword is never sent anywhere; it filters locally and resets to empty only
    // when searchOwnerKey changes.
    val favoritesQueryInput = rememberSaveable(searchOwnerKey) { mutableStateOf("") }
    val applicationsQueryInput = rememberSaveable(searchOwnerKey, applicationsState.query) { mutableStateOf(applicationsState.query) }
    // Each keystroke or tab change restarts this effect and cancels the pending delay, which is
    // what gives the 350 ms debounce. Leaving Featured drops any unsent query.
    LaunchedEffect(featuredQueryInput.value, selectedTab) {
        if (
            selectedTab == OpportunityListTab.Featured &&
                featuredQueryInput.value.trim() != state.query
        ) {
            delay(350)
            latestOnSearch.value.invoke(featuredQueryInput.value.trim())
        }
    }
    // 申请记录也按当前 Tab 独立 debounce。
    LaunchedEffect(applicationsQueryInput.value, selectedTab) {
        if (
            selectedTab == OpportunityListTab.Applications &&
                applicationsQueryInput.value.trim() != applicationsState.query
        ) {
            delay(350)
            latestOnApplicationsSearch.value.invoke(applicationsQueryInput.value.trim())
        }
    }
    val currentQuery = when (selectedTab) {
        OpportunityListTab.Featured -> featuredQueryInput.value
        OpportunityListTab.Favorites -> favoritesQueryInput.value
        // Applications passes its own input straight to its content, so the shared query is unused
        // there.
        OpportunityListTab.Applications -> ""
    }
    val currentItems = remember(state.items, state.favorites, currentQuery, selectedTab) {
        when (selectedTab) {
            // Featured items come back already filtered by the committed query, so no local
            // filtering is applied.
            OpportunityListTab.Featured -> state.items
            OpportunityListTab.Favorites -> filterOpportunities(state.favorites, currentQuery)
            OpportunityListTab.Applications -> emptyList()
        }
    }
    val listEntries = remember(currentItems, selectedTab, hasMoreDays) {
        opportunityListEntries(
            items = currentItems,
            // 仅 Featured 展示推广横条。
            showPromotion = hasMoreDays && selectedTab == OpportunityListTab.Featured
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(bottom = contentPadding.calculateBottomPadding())
            .testTag("opportunity_list_screen"),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so it sits behind the list content.
        CalendarOpportunityAtmosphere(modifier = Modifier.matchParentSize())

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SmjDetailTopBar(
                title = "商机广场"
            ) {
                UnifiedBackButton(
                    onClick = onBack
                )
            }
            when (selectedTab) {
                OpportunityListTab.Featured,
                OpportunityListTab.Favorites -> {
                    // 公共列表只写入当前 Tab 的关键字。
                    val onFeedQueryChange = remember(selectedTab, featuredQueryInput, favoritesQueryInput) {
                        { value: String ->
                            when (selectedTab) {
                                OpportunityListTab.Featured -> featuredQueryInput.value = value
                                OpportunityListTab.Favorites -> favoritesQueryInput.value = value
                                OpportunityListTab.Applications -> Unit
                            }
                        }
                    }
                    OpportunityPublicFeedContent(
                        state = state,
                        selectedTab = selectedTab,
                        query = currentQuery,
                        items = currentItems,
                        listEntries = listEntries,
                        onQueryChange = onFeedQueryChange,
                        onOpportunityClick = onOpportunityClick,
                        onLoadMore = onLoadMore,
                        onPromotionClick = onPromotionClick
                    )
                }
                OpportunityListTab.Applications -> {
                    val onApplicationsQueryChange = remember(applicationsQueryInput) {
                        { value: String -> applicationsQueryInput.value = value }
                    }
                    val onBackToFeatured = remember(onTabRequested) {
                        { onTabRequested(OpportunityListTab.Featured) }
                    }
                    OpportunityApplicationsContent(
                        applicationsState = applicationsState,
                        query = applicationsQueryInput.value,
                        onQueryChange = onApplicationsQueryChange,
                        onLoadMore = onApplicationsLoadMore,
                        onRetry = onApplicationsRetry,
                        onApplicationClick = onApplicationClick,
                        onBackToFeatured = onBackToFeatured
                    )
                }
            }
        }

        // Declared last so it draws over the bottom of the list.
        OpportunityBottomTabSelector(
            selectedTab,
            onTabRequested,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = SmjAppSpacing.space20, end = SmjAppSpacing.space20, bottom = SmjAppSpacing.space24)
        )
    }
}
