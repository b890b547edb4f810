/*
 * Shows the opportunity's deadline as a detail section titled 报名截止 (application deadline), with
 * its text produced by formatOpportunityDeadline.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.opportunities.Opportunity

internal class OpportunityDeadlineItem(
    private val opportunity: Opportunity,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope) = with(p) { OpportunityDetailSection("报名截止", formatOpportunityDeadline(opportunity)) }
}
