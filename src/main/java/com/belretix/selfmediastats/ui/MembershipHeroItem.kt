/*
 * Renders the membership hero section from the state captured at construction whenever this slot
 * is invoked as a lazy-list item.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class MembershipHeroItem(
    private val state: MembershipCenterUiState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        MembershipHero(state = state)
    }
}
