/*
 * Adds the rows of the opportunity list to an enclosing LazyColumn. When nothing is loaded it adds
 * a failure or empty message; otherwise it adds a count header, one card per opportunity and a
 * footer hint. It is a LazyListScope extension, not a composable, so it must be called inside a
 * lazy list's content block. The flags in state, checked in a fixed order, pick each text.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityState

fun LazyListScope.OpportunityListItems(
    state: OpportunityState,
    opportunities: List<Opportunity>,
    featured: List<Opportunity>,
    tab: OpportunityListTab,
    query: String,
    onOpportunityClick: (Opportunity) -> Unit,
    onRetry: () -> Unit,
    onBrowseFeatured: () -> Unit,
    onSubmit: (Opportunity) -> Unit,
) {
    if (state.loadFailed && opportunities.isEmpty()) {
        item("opportunity_load_failed_feedback") {
            SmjFeedbackState(
                title = "商机加载失败",
                message = "请检查网络后重试，商机名称与电话 VIP 可见范围均由服务端接口返回",
                actionText = "重试",
                onAction = onRetry,
                modifier = Modifier.padding(top = 120.dp),
            )
        }
    } else if (opportunities.isEmpty()) {
        // Login takes precedence over the query in every field. The action button appears only
        // when login is required or the query is blank, so a search with no results shows its
        // message without a button.
        item("opportunity_empty_feedback") {
            SmjFeedbackState(
                title = if (state.loginRequired) "请先登录" else "暂无商机",
                message = when {
                    state.loginRequired -> "登录后即可投递商机名片"
                    query.isBlank() -> "请从后端同步新的精选商机"
                    else -> "换个关键词试试"
                },
                icon = if (state.loginRequired) SmjAppIcons.lock else {
                    SmjAppIcons.search
                },
                actionText = if (state.loginRequired || query.isBlank()) "去精选商机" else {
                    null
                },
                onAction = if (state.loginRequired || query.isBlank()) onBrowseFeatured else {
                    null
                },
                modifier = Modifier.padding(top = 120.dp),
            )
        }
    } else {
        item("opportunity_list_summary") {
            // On the Featured tab the count is how many loaded opportunities have an id in
            // featured: ids a, b, c with featured b, d give 1. Other tabs show opportunities.size
            // directly, so this value only matters for Featured.
            val displayedCount = if (tab == OpportunityListTab.Opportunities) {
                opportunities.size
            } else {
                opportunities
                    .asSequence()
                    .filter { it.id in featured.map(Opportunity::id).toSet() }
                    .count()
            }
            OpportunityListSummary(
                text = when {
                    tab == OpportunityListTab.Featured -> "推荐 $displayedCount 个商机"
                    state.searchMode -> "搜索到 ${opportunities.size} 个商机"
                    else -> "共 ${opportunities.size} 个商机"
                },
                detail = when {
                    tab == OpportunityListTab.Featured -> "来自已登录商家的精选商机"
                    state.contactVisible -> "VIP 联系方式已开放"
                    state.loginRequired -> "投递前需先登录"
                    else -> "乐观体验模式，电话以 VIP 同步结果为准"
                },
            )
        }
        items(opportunities, key = { it.id }) { opportunity ->
            OpportunityCard(
                opportunity = opportunity,
                featured = opportunity.id in featured.map { it.id }.toSet(),
                onClick = { onOpportunityClick(opportunity) },
                onSubmit = { onSubmit(opportunity) },
            )
        }
        if (opportunities.isNotEmpty()) {
            item("opportunity_list_end_hint") {
                // A load-more failure outranks canLoadMore for the text and the red colour. The
                // row can be tapped in either case, and both call onRetry. The end-of-list text
                // cannot be tapped.
                Text(
                    text = if (state.loadMoreFailed) {
                        "加载更多失败，点击重试"
                    } else if (state.canLoadMore) {
                        "上拉加载更多商机"
                    } else {
                        "已经到底了"
                    },
                    color = if (state.loadMoreFailed) TechColors.StatusRed else TechColors.TextSecondary,
                    fontSize = 12.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = state.loadMoreFailed || state.canLoadMore) { onRetry() }
                        .padding(vertical = 12.dp),
                )
            }
        }
    }
}
