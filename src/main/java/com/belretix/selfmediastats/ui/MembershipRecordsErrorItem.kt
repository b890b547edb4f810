/*
 * Renders the records section's error card from the state's records error message and the refresh
 * callback.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class MembershipRecordsErrorItem(
    private val state: MembershipCenterUiState,
    private val onRefresh: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The fixed second line tells the user that their current membership status and plan are
        // not affected by the records failure.
        MembershipSectionErrorCard(
            state.recordsErrorMessage,
            "当前会员身份与套餐不受影响",
            onRefresh,
        )
    }
}
