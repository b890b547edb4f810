/*
 * Renders the load-more button at the end of the applications list, reading the isLoadingMore flag
 * from the supplied state each time it composes.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState

internal class OpportunityApplicationsLoadMoreItem(
    private val state: OpportunityApplicationsState,
    private val onLoadMore: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(receiver: LazyItemScope) = with(receiver) {
        // While more items are loading, the label reads 正在加载… (loading) and enabled is false;
        // otherwise the label is 加载更多 (load more) and onLoadMore is wired as the click.
        OpportunityActionButton(
            label = if (state.isLoadingMore) "正在加载…" else "加载更多",
            primary = false,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoadingMore,
            onClick = onLoadMore,
        )
    }
}
