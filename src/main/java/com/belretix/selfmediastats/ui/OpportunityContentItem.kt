/*
 * Shows the opportunity's content field, passed through without formatting, as a detail section
 * titled 合作内容 (collaboration content).
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.opportunities.Opportunity

internal class OpportunityContentItem(
    private val opportunity: Opportunity,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope) = with(p) { OpportunityDetailSection("合作内容", opportunity.content) }
}
