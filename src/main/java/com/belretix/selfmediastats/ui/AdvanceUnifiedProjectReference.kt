/*
 * Adapts a Deal callback to advanceUnifiedProject, holding the view model and both mutable states
 * so each invocation passes them along with the given deal.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.Deal

private class AdvanceUnifiedProjectReference(
    private val viewModel: SelfMediaStatsViewModel,
    private val detailScreenDeal: MutableState<Deal?>,
    private val ordersNavigation: MutableState<OrdersNavigationState>,
) : (Deal) -> Unit {
    override fun invoke(deal: Deal) {
        advanceUnifiedProject(viewModel, detailScreenDeal, ordersNavigation, deal)
    }
}
