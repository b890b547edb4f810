/*
 * Shows the opportunity's collaboration period as a detail section titled 合作时间 (collaboration
 * time), with its text produced by formatOpportunityPeriod.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.opportunities.Opportunity

internal class OpportunityPeriodItem(
    private val opportunity: Opportunity,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope) = with(p) { OpportunityDetailSection("合作时间", formatOpportunityPeriod(opportunity)) }
}
