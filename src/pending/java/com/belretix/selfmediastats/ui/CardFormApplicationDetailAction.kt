/*
 * Defers a card-form application detail request: the card-form coordinator and the detail
 * coordinator are held with the deal, navigation and screen states until invoke runs.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.opportunities.OpportunityCardFormRequestCoordinator

/** Captures the arguments for [SelfMediaStatsAppActions.requestCardFormApplicationDetail]. */
internal class CardFormApplicationDetailAction(
    private val cardFormCoordinator: OpportunityCardFormRequestCoordinator,
    private val detailScreenDeal: MutableState<*>,
    private val orderTabDetailDeal: MutableState<*>,
    private val detailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    private val ordersNavigation: MutableState<*>,
    private val state: MutableState<*>,
) : () -> Any? {
    /**
     * Each held value goes to requestCardFormApplicationDetail by name, and the result comes back
     * as Any?, which leaves the caller to interpret or ignore it.
     */
    override fun invoke(): Any? =
        SelfMediaStatsAppActions.requestCardFormApplicationDetail(
            cardFormCoordinator = cardFormCoordinator,
            detailScreenDeal = detailScreenDeal,
            orderTabDetailDeal = orderTabDetailDeal,
            detailCoordinator = detailCoordinator,
            ordersNavigation = ordersNavigation,
            state = state,
        )
}
