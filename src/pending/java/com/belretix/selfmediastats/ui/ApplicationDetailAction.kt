/*
 * Packages the states and coordinator needed to request an application detail into a no-argument
 * action, so the request can be built now and run later.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

/** Captures the arguments for [SelfMediaStatsAppActions.requestApplicationDetail]. */
internal class ApplicationDetailAction(
    private val detailScreenDeal: MutableState<*>,
    private val orderTabDetailDeal: MutableState<*>,
    private val detailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val ordersNavigation: MutableState<*>,
    private val state: MutableState<*>,
) : () -> Any? {
    /**
     * Returns whatever requestApplicationDetail returns, untyped, because every state is held as a
     * MutableState with a star projection.
     */
    override fun invoke(): Any? =
        SelfMediaStatsAppActions.requestApplicationDetail(
            detailScreenDeal = detailScreenDeal,
            orderTabDetailDeal = orderTabDetailDeal,
            detailCoordinator = detailCoordinator,
            ordersNavigation = ordersNavigation,
            state = state,
        )
}
