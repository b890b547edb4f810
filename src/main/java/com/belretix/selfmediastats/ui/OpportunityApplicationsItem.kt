/*
 * Renders one submission row of a lazy list by mapping the given index to its summary and showing
 * it as an OpportunityApplicationCard whose click hands that summary to onApplicationClick.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary

private class OpportunityApplicationsItem(
    private val items: List<OpportunitySubmissionSummary>,
    private val onApplicationClick: (OpportunitySubmissionSummary) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope, index: Int) = with(p) {
        // The index must lie within items, since a plain list access throws otherwise.
        val application = items[index]
        // The click lambda is remembered per callback and application, so recomposing with the
        // same pair reuses one lambda instance.
        OpportunityApplicationCard(
            summary = application,
            onClick = remember(onApplicationClick, application) { { onApplicationClick(application) } },
        )
    }
}
