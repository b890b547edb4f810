/*
 * Keeps an immutable back stack of orders screens whose root is always the Dashboard, and each
 * operation returns a new state or this same instance when nothing changes. Pushes, pops and
 * replacements act only on the top route. When a deal changes, every DealDetail or LinkSupplement
 * route with the same ledgerId and projectUuid is rebuilt from it.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

data class OrdersNavigationState(
    val routes: List<OrdersRoute> = listOf(OrdersRoute.Dashboard)
) {
    init {
        // The stack must be non-empty and start at Dashboard, so current never fails and pop
        // cannot remove the root.
        require(routes.isNotEmpty() && routes.first() == OrdersRoute.Dashboard)
    }

    val current: OrdersRoute
        get() = routes.last()
    val canPop: Boolean
        get() = routes.size > 1

    fun push(route: OrdersRoute): OrdersNavigationState =
        if (route == current) this else copy(routes = routes + route)

    fun pushFrom(expectedCurrent: OrdersRoute, route: OrdersRoute): OrdersNavigationState =
        if (current == expectedCurrent) push(route) else this

    fun replaceCurrent(route: OrdersRoute): OrdersNavigationState =
        if (routes.size == 1) push(route) else copy(routes = routes.dropLast(1) + route)

    fun pop(): OrdersNavigationState =
        if (canPop) copy(routes = routes.dropLast(1)) else this

    fun updateCurrentDetail(deal: Deal): OrdersNavigationState {
        val detail = current as? OrdersRoute.DealDetail ?: return this
        return if (detail.ledgerId == deal.ledgerId && detail.projectUuid == deal.projectUuid) {
            updateDeal(deal)
        } else {
            this
        }
    }

    fun updateDeal(deal: Deal): OrdersNavigationState {
        val hasMatch = routes.any { route ->
            when (route) {
                is OrdersRoute.DealDetail -> route.ledgerId == deal.ledgerId && route.projectUuid == deal.projectUuid
                is OrdersRoute.LinkSupplement -> route.ledgerId == deal.ledgerId && route.projectUuid == deal.projectUuid
                else -> false
            }
        }
        // Returning this when nothing matches skips building a new state.
        if (!hasMatch) return this
        return copy(
            routes = routes.map { route ->
                when {
                    route is OrdersRoute.DealDetail && route.ledgerId == deal.ledgerId && route.projectUuid == deal.projectUuid ->
                        OrdersRoute.DealDetail(deal)

                    route is OrdersRoute.LinkSupplement && route.ledgerId == deal.ledgerId && route.projectUuid == deal.projectUuid ->
                        OrdersRoute.LinkSupplement(deal)

                    else -> route
                }
            }
        )
    }
}
