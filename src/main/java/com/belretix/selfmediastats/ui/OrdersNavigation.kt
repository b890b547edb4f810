/*
 * Supplies helpers for the orders screens: which deals a history view lists, each route's depth
 * and animation key, and the push rule for directories and analysis routes. Pushing reads the
 * state's current route and goes through pushFrom or push; depth and animationKey come only from
 * the route's own fields.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.PeriodReport

internal fun monthReportOrderDetails(report: PeriodReport?): List<Deal> {
    // Keeps the first deal for each projectUuid; a null report or null list gives an empty list.
    return report?.confirmationDeals?.distinctBy { it.projectUuid }.orEmpty()
}

internal fun homeHistoryDeals(selectedMonthReport: PeriodReport?, allDeals: List<Deal>): List<Deal> {
    // A present month report always wins, even with an empty list; only a null report falls back
    // to allDeals.
    return selectedMonthReport?.let(::monthReportOrderDetails) ?: allDeals
}

internal val OrdersRoute.depth: Int
    get() = when (this) {
        // Values run from 0 for the dashboard to 4 for LinkSupplement.
        OrdersRoute.Dashboard -> 0
        is OrdersRoute.MonthReport -> 1
        is OrdersRoute.StatisticsOrders -> 2
        is OrdersRoute.MonthHistory -> 2
        is OrdersRoute.YearHistory -> 1
        is OrdersRoute.BrandRanking -> 1
        is OrdersRoute.AnnualBusinessDirectory -> 1
        is OrdersRoute.HistoricalBusinessDirectory -> 1
        is OrdersRoute.AnnualAnalysis -> 2
        is OrdersRoute.HistoricalAnalysis -> 2
        is OrdersRoute.DealDetail -> 3
        is OrdersRoute.LinkSupplement -> 4
    }

internal val OrdersRoute.animationKey: String
    get() = when (this) {
        OrdersRoute.Dashboard -> "dashboard"
        is OrdersRoute.MonthReport -> "month-report:$month"
        is OrdersRoute.StatisticsOrders -> {
            // Appends ":dimension:value" only when a dimension filter is set, so unfiltered keys
            // end at the metric name.
            val filter = dimensionFilter?.let { ":${it.dimension.name}:${it.normalizedValue}" }.orEmpty()
            // The literal month or year segment keeps keys distinct when the two period keys are
            // equal.
            when (period) {
                is StatisticsOrderPeriod.Month -> "statistics-orders:month:${period.key}:${metric.name}$filter"
                is StatisticsOrderPeriod.Year -> "statistics-orders:year:${period.key}:${metric.name}$filter"
            }
        }
        is OrdersRoute.MonthHistory -> "month-history:$month"
        is OrdersRoute.YearHistory -> "year-history:${year ?: "all"}"
        is OrdersRoute.BrandRanking -> "brand-ranking:$title:${year ?: "all"}:$basis"
        is OrdersRoute.AnnualBusinessDirectory -> "annual-business-directory:$year:${dimension.name}:${initialSort.name}"
        is OrdersRoute.HistoricalBusinessDirectory -> "historical-business-directory:${dimension.name}:${initialSort.name}"
        is OrdersRoute.AnnualAnalysis -> "annual-analysis:$year:${dimension.name}:$selectedName"
        is OrdersRoute.HistoricalAnalysis -> "historical-analysis:${dimension.name}:$selectedName"
        is OrdersRoute.DealDetail -> "deal-detail:$ledgerId:$projectUuid"
        is OrdersRoute.LinkSupplement -> "link-supplement:$ledgerId:$projectUuid"
    }

// Directories always open from the dashboard; analysis routes only open on top of their matching directory.
internal fun OrdersNavigationState.pushOrdersRoute(route: OrdersRoute): OrdersNavigationState {
    return when (route) {
        is OrdersRoute.AnnualBusinessDirectory,
        is OrdersRoute.HistoricalBusinessDirectory -> pushFrom(OrdersRoute.Dashboard, route)
        is OrdersRoute.AnnualAnalysis -> {
            val directory = current as? OrdersRoute.AnnualBusinessDirectory
            // Year and dimension must both match the directory on top; otherwise the same state
            // comes back and nothing is pushed.
            if (directory?.year == route.year && directory.dimension == route.dimension) {
                pushFrom(directory, route)
            } else {
                this
            }
        }
        is OrdersRoute.HistoricalAnalysis -> {
            val directory = current as? OrdersRoute.HistoricalBusinessDirectory
            // Only the dimension must match here; a missing or different directory leaves the
            // state unchanged.
            if (directory?.dimension == route.dimension) {
                pushFrom(directory, route)
            } else {
                this
            }
        }
        else -> push(route)
    }
}
