/*
 * Shows the opportunity's budget as a detail section titled 预算 (budget), with its text produced by
 * formatOpportunityBudget.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.opportunities.Opportunity

internal class OpportunityBudgetItem(
    private val opportunity: Opportunity,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope) = with(p) { OpportunityDetailSection("预算", formatOpportunityBudget(opportunity)) }
}
