/*
 * Builds the scrolling list for the applications tab. A search box and a count header come first,
 * then exactly one of three things: a full-screen failure message, an empty state, or the
 * submission cards with optional retry buttons below them. The flags in the state object pick the
 * branch. The query is only handed to the search field, and submissions are listed as given, with
 * no filtering here.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary

@Composable
fun OpportunityApplicationsContent(
    state: OpportunityApplicationsState,
    query: String,
    onQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
    onBrowseFeatured: () -> Unit,
    onApplicationClick: (OpportunitySubmissionSummary) -> Unit,
    onLoadMore: () -> Unit,
) {
    LazyColumn(
        state = rememberLazyListState(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxSize(),
    ) {
        // Fixed string keys keep each header row's identity stable across recompositions. They
        // must not equal any submission id, because all keys in one LazyColumn must be unique.
        item("opportunity_applications_search") {
            OpportunitySearchField(
                query,
                "搜索已报名的商机",
                "opportunity_applications_search",
                onQueryChange,
            )
        }
        item("opportunity_applications_summary") {
            // The count comes from state.total, not from the loaded submissions, so it can differ
            // from the number of cards shown.
            OpportunityListSummary(
                text = "我的报名 ${state.total} 条",
                detail = "按投递时间排序",
            )
        }
        // A failure takes over the screen only when nothing is loaded. When records are present,
        // the same failure shows instead as a retry button under the cards.
        if (state.loadFailed && state.submissions.isEmpty()) {
            item("opportunity_applications_load_failed") {
                SmjFeedbackState(
                    title = "报名记录加载失败",
                    message = "请检查网络后重试",
                    actionText = "重试",
                    onAction = onRetry,
                )
            }
        } else if (state.submissions.isEmpty()) {
            item("opportunity_applications_empty") {
                SmjFeedbackState(
                    title = "暂无报名",
                    message = "从精选商机发送名片后，会在这里显示处理状态",
                    icon = SmjAppIcons.badge,
                    actionText = "去精选商机",
                    onAction = onBrowseFeatured,
                )
            }
        } else {
            // Each card is keyed by its id, so ids must be unique or LazyColumn throws. Stable
            // keys also keep each card's item state tied to its record when the list changes.
            items(state.submissions, key = OpportunitySubmissionSummary::id) { summary ->
                OpportunityApplicationCard(
                    submission = summary,
                    onClick = { onApplicationClick(summary) },
                )
            }
            // A refresh failed while earlier records are still listed
            if (state.loadFailed) {
                item("opportunity_applications_retry") {
                    OpportunityActionButton(
                        text = "报名记录刷新失败，点击重试",
                        active = false,
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // A load-more failure has its own button, which calls onLoadMore rather than onRetry.
            // This list calls onLoadMore only from that button.
            if (state.loadMoreFailed) {
                item("opportunity_applications_load_more_failed") {
                    OpportunityActionButton(
                        text = "加载更多报名记录失败，点击重试",
                        active = false,
                        onClick = onLoadMore,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
