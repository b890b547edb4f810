/*
 * Mirrors PushOrdersRouteAction with the same constructor, but forwards the route to
 * replaceOrdersRoute instead. Both actions can be built from the same set of holders. Like the
 * push action, it keeps no state beyond the captured references, and each call passes them on as
 * they are.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.membership.MembershipCenterUiState

internal class ReplaceOrdersRouteAction(
    private val membershipCenterState: State<MembershipCenterUiState?>,
    private val state: State<SelfMediaUiState>,
    private val accountFeedbackCoordinator: AccountFeedbackPresentationCoordinator,
    private val accountFeedbackBoundary: AccountFeedbackBoundary,
    private val ordersNavigation: MutableState<OrdersNavigationState>
) : (OrdersRoute) -> Unit {
    /**
     * The only difference from the push action is the target function. Any change to the shared
     * constructor should be made in both classes.
     */
    override fun invoke(route: OrdersRoute) =
        replaceOrdersRoute(
            membershipCenterState = membershipCenterState,
            state = state,
            accountFeedbackCoordinator = accountFeedbackCoordinator,
            accountFeedbackBoundary = accountFeedbackBoundary,
            ordersNavigation = ordersNavigation,
            route = route
        )
}
