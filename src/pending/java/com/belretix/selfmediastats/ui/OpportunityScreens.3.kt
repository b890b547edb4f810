package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsErrorStage
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityState
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary

// Readers for the per-tab search text kept in Compose state.
private fun readFeaturedSearch(state: MutableState<String>): String = state.value

private fun readFavoritesSearch(state: MutableState<String>): String = state.value

private fun readApplicationsSearch(state: MutableState<String>): String = state.value

// Routes a search edit to the active tab's state; the applications tab ignores it here.
private fun onOpportunityListSearchChanged(
    tab: OpportunityListTab,
    featuredSearch: MutableState<String>,
    favoritesSearch: MutableState<String>,
    value: String,
) {
    when (tab) {
        OpportunityListTab.Featured -> setFeaturedSearch(featuredSearch, value)
        OpportunityListTab.Favorites -> setFavoritesSearch(favoritesSearch, value)
        OpportunityListTab.Applications -> Unit
    }
}

@Composable
private fun OpportunityPublicFeedContent(
    state: OpportunityState,
    tab: OpportunityListTab,
    search: String,
    favorites: List<Opportunity>,
    entries: List<OpportunityListEntry>,
    onSearchChange: (String) -> Unit,
    onOpenDetail: (Opportunity) -> Unit,
    onLoadMore: () -> Unit,
    onClearSearch: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = opportunityListContentPadding(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        content = {
            item {
                OpportunityPublicFeedHeader(
                    search = search,
                    onSearchChange = onSearchChange,
                )
            }
            item {
                OpportunityPublicFeedTabs(
                    tab = tab,
                    favoritesCount = favorites.size,
                )
            }
            if (state.isLoading || state.isFavoritesLoading) {
                // While either list is loading, the spinner replaces all rows, even if some were
                // loaded before.
                item {
                    OpportunityFeedLoadingIndicator(
                        text = "正在加载机会…",
                    )
                }
            } else if (favorites.isEmpty()) {
                item {
                    OpportunityPublicFeedEmpty(
                        tab = tab,
                        search = search,
                    )
                }
            } else {
                // The same key rule applies here; duplicate entries would fail at runtime.
                items(
                    entries,
                    key = { entry -> OpportunityPublicFeedKey(entry) },
                ) { entry ->
                    OpportunityPublicFeedRow(
                        entry = entry,
                        onOpenDetail = onOpenDetail,
                        onClearSearch = onClearSearch,
                    )
                }
            }
            if (tab == OpportunityListTab.Featured && state.nextCursor != null && !state.isLoading) {
                // Paging is offered only on the Featured tab, and only while a cursor remains. It
                // is hidden during a load, so it cannot be pressed again mid-request.
                item {
                    OpportunityPublicFeedLoadMore(
                        state = state,
                        onLoadMore = onLoadMore,
                    )
                }
            }
            state.errorMessage?.let { message ->
                item {
                    // The error is added after the rows, so it shows alongside any content already
                    // listed.
                    OpportunityPublicFeedError(
                        message = message,
                    )
                }
            }
        },
    )
}

@Composable
private fun OpportunityApplicationsContent(
    state: OpportunityApplicationsState,
    search: String,
    onSearchChange: (String) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onOpenResult: (OpportunitySubmissionSummary) -> Unit,
    onClearSearch: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = opportunityListContentPadding(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        content = {
            item {
                OpportunityApplicationsHeader(
                    search = search,
                    onSearchChange = onSearchChange,
                )
            }
            item {
                OpportunityApplicationsSummary(
                    state = state,
                )
            }
            if (state.items.isEmpty() && state.isLoading) {
                item {
                    OpportunityApplicationsLoadingIndicator()
                }
            } else if (state.items.isEmpty() && state.errorStage == OpportunityApplicationsErrorStage.Initial) {
                // An Initial failure with no rows gets the full error view with a refresh action
                // instead of the empty view.
                item {
                    OpportunityApplicationsInitialError(
                        onRefresh = onRefresh,
                    )
                }
            } else if (state.items.isEmpty()) {
                // This point is reached with no rows, no load in progress and no Initial error.
                item {
                    OpportunityApplicationsEmpty(
                        onClearSearch = onClearSearch,
                    )
                }
            } else {
                // Keys must be unique within the list, since LazyColumn rejects duplicate keys.
                // They keep each row's state tied to its submission as items shift.
                items(
                    state.items,
                    key = { submission -> OpportunityApplicationKey(submission) },
                ) { submission ->
                    OpportunityApplicationRow(
                        submission = submission,
                        onOpenResult = onOpenResult,
                    )
                }
                // With rows on screen, an Initial error means the refresh failed but the old rows
                // stay, so its footer retries the refresh; a LoadMore error retries the page load.
                // Any error replaces the load-more item.
                when (state.errorStage) {
                    OpportunityApplicationsErrorStage.Initial -> item {
                        OpportunityApplicationsRetryFooter(
                            message = "刷新失败，当前展示的是旧数据",
                            onRetry = onRefresh,
                        )
                    }

                    OpportunityApplicationsErrorStage.LoadMore -> item {
                        OpportunityApplicationsErrorFooter(
                            message = "加载更多失败，可能是网络或服务异常",
                            onRetry = onLoadMore,
                        )
                    }

                    // The load-more item appears only when there is no error and a next cursor
                    // exists.
                    null -> if (state.nextCursor != null) {
                        item {
                            OpportunityApplicationsLoadMore(
                                state = state,
                                onLoadMore = onLoadMore,
                            )
                        }
                    }
                }
            }
        },
    )
}
