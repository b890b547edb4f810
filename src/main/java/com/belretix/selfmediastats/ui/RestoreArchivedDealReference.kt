/*
 * Adapts restoreArchivedDealToStage into a (Deal, ProjectStage) callback, holding the view model
 * and three mutable states so callers supply only the deal and the target stage.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage

private class RestoreArchivedDealReference(
    private val viewModel: SelfMediaStatsViewModel,
    private val detailScreenDeal: MutableState<Deal?>,
    private val orderTabDetailDeal: MutableState<Deal?>,
    private val ordersNavigation: MutableState<OrdersNavigationState>,
) : (Deal, ProjectStage) -> Unit {
    override fun invoke(
        deal: Deal,
        stage: ProjectStage,
    ) {
        // Named arguments route stage to targetStage and keep the two deal states, which share a
        // type, from being swapped.
        restoreArchivedDealToStage(
            viewModel = viewModel,
            detailScreenDeal = detailScreenDeal,
            orderTabDetailDeal = orderTabDetailDeal,
            ordersNavigation = ordersNavigation,
            deal = deal,
            targetStage = stage,
        )
    }
}
