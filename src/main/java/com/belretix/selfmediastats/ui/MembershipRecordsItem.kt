/*
 * Renders MembershipRecordsSection using the records list read from the state captured at
 * construction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class MembershipRecordsItem(
    private val state: MembershipCenterUiState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        MembershipRecordsSection(records = state.records)
    }
}
