/*
 * Wraps MineMatrixSummaryCard as lazy-list item content, taking the account count from state and
 * the follower total and recently-updated count from the caller.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun AccountMatrixScreenSummaryItem(
    state: SelfMediaUiState,
    totalFollowers: Long,
    recentlyUpdated: Int
): @Composable LazyItemScope.() -> Unit = {
    MineMatrixSummaryCard(
        state.creatorAccounts.size,
        totalFollowers,
        recentlyUpdated,
    )
}
