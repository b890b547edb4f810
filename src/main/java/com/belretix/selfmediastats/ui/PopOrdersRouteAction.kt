/*
 * Binds one orders navigation holder to popOrdersRoute as a no-argument callback.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

internal class PopOrdersRouteAction(
    private val ordersNavigation: MutableState<OrdersNavigationState>
) : () -> Unit {
    override fun invoke() = popOrdersRoute(ordersNavigation)
}
