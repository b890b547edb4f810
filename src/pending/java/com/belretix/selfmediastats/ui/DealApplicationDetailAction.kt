/*
 * Holds one specific Deal together with the detail coordinator and shared states, so invoking the
 * action later requests the application detail for that deal.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.Deal

/** Captures the arguments for [SelfMediaStatsAppActions.requestDealApplicationDetail]. */
internal class DealApplicationDetailAction(
    private val deal: Deal,
    private val detailScreenDeal: MutableState<*>,
    private val detailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val orderTabDetailDeal: MutableState<*>,
    private val ordersNavigation: MutableState<*>,
    private val state: MutableState<*>,
) : () -> Any? {
    /**
     * The deal is fixed at construction, so a different deal needs a new action instance, and the
     * result is passed back untyped.
     */
    override fun invoke(): Any? =
        SelfMediaStatsAppActions.requestDealApplicationDetail(
            deal = deal,
            detailScreenDeal = detailScreenDeal,
            detailCoordinator = detailCoordinator,
            orderTabDetailDeal = orderTabDetailDeal,
            ordersNavigation = ordersNavigation,
            state = state,
        )
}
