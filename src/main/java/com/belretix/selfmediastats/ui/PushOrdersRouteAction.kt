/*
 * Turns pushOrdersRoute into a (OrdersRoute) -> Unit, so callers supply only the route. The
 * membership, UI state, feedback and navigation holders are fixed at construction. Since holders
 * rather than values are stored, pushOrdersRoute sees their current contents each time it is
 * invoked.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class PushOrdersRouteAction(
    private val membershipCenterState: State<MembershipCenterUiState?>,
    private val state: State<SelfMediaUiState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val ordersNavigation: MutableState<OrdersNavigationState>
) : (OrdersRoute) -> Unit {
    /**
     * membershipCenterState is typed here as holding a nullable value, unlike the holder in
     * OpenLedgerManagementAction.
     */
    override fun invoke(route: OrdersRoute) =
        pushOrdersRoute(
            membershipCenterState = membershipCenterState,
            state = state,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
            ordersNavigation = ordersNavigation,
            route = route
        )
}
