/*
 * Wraps OpportunitySummaryCard for the given opportunity as the body of a single lazy-list item.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.opportunities.Opportunity

internal class OpportunitySummaryItem(
    private val opportunity: Opportunity,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope) = with(p) { OpportunitySummaryCard(opportunity) }
}
