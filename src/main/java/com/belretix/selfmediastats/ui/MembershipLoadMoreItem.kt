/*
 * Renders the footer of the paged membership records list. It asks for the next page and shows
 * progress while that page loads. The load request comes from an effect keyed on the cursor. The
 * spinner depends only on the state's loading flag, so requesting a page and showing progress are
 * independent: a request that never sets the flag shows nothing.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class MembershipLoadMoreItem(
    private val cursor: String?,
    private val onLoadMoreRecords: () -> Unit,
    private val state: MembershipCenterUiState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Requests the next page whenever this item is shown for a new cursor.
        LaunchedEffect(cursor) { onLoadMoreRecords() }
        // The 44dp height holds even when no spinner is drawn, so the footer keeps its size
        // between loads.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(44.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The box stays empty whenever no load is in progress.
            if (state.isLoadingMoreRecords) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MembershipBlue,
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}
