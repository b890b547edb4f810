/*
 * Gates membership features by entitlement flags. All statistics modes and order routes pass when
 * advancedStats is set; otherwise only current-month views and a few free routes do.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipEntitlement

fun canAccessStatisticsMode(entitlement: MembershipEntitlement, mode: StatisticsMode): Boolean =
    entitlement.advancedStats || mode == StatisticsMode.CurrentMonth

/**
 * Month keys are matched to currentMonthKey by exact string equality, so both must use the same
 * format.
 */
fun canAccessOrdersRoute(
    entitlement: MembershipEntitlement,
    route: OrdersRoute,
    currentMonthKey: String
): Boolean =
    entitlement.advancedStats || when (route) {
        // Without advancedStats, dashboard, deal detail and link supplement pass, while year
        // statistics periods and year, ranking, directory and analysis routes fail.
        OrdersRoute.Dashboard -> true
        is OrdersRoute.MonthReport -> route.month == currentMonthKey
        is OrdersRoute.MonthHistory -> route.month == currentMonthKey
        is OrdersRoute.StatisticsOrders -> when (val period = route.period) {
            is StatisticsOrderPeriod.Month -> period.key == currentMonthKey
            is StatisticsOrderPeriod.Year -> false
        }
        is OrdersRoute.DealDetail -> true
        is OrdersRoute.LinkSupplement -> true
        is OrdersRoute.YearHistory,
        is OrdersRoute.BrandRanking,
        is OrdersRoute.AnnualBusinessDirectory,
        is OrdersRoute.HistoricalBusinessDirectory,
        is OrdersRoute.AnnualAnalysis,
        is OrdersRoute.HistoricalAnalysis -> false
    }

fun canExportHistory(entitlement: MembershipEntitlement): Boolean = entitlement.exportHistory

fun canConfigureSecurityLock(entitlement: MembershipEntitlement): Boolean = entitlement.securityLock
