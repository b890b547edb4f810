/*
 * Models each screen of the orders section as a route value that carries the arguments that screen
 * needs. Because the interface is sealed, a `when` over OrdersRoute can cover every case without
 * an else branch. Data classes and the data object give value equality, so two routes built from
 * equal arguments compare equal.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.ReportAmountBasis

sealed interface OrdersRoute {

    data object Dashboard : OrdersRoute

    /**
     * ledgerId and projectUuid are getters over the held deal, so they are read from it on each
     * access and cannot drift from it.
     */
    data class LinkSupplement(val deal: Deal) : OrdersRoute {
        val ledgerId: String get() = deal.ledgerId
        val projectUuid: String get() = deal.projectUuid
    }

    data class YearHistory(val year: String?) : OrdersRoute

    data class DealDetail(val deal: Deal) : OrdersRoute {
        val ledgerId: String get() = deal.ledgerId
        val projectUuid: String get() = deal.projectUuid
    }

    data class MonthHistory(val month: String) : OrdersRoute

    data class MonthReport(val month: String) : OrdersRoute

    /**
     * Omitting year leaves it null, and basis defaults to ReportAmountBasis.Actual.
     */
    data class BrandRanking(
        val title: String,
        val year: String? = null,
        val basis: ReportAmountBasis = ReportAmountBasis.Actual
    ) : OrdersRoute

    /**
     * dimensionFilter defaults to null when not given.
     */
    data class StatisticsOrders(
        val period: StatisticsOrderPeriod,
        val metric: StatisticsOrderMetric,
        val dimensionFilter: StatisticsOrderDimensionFilter? = null
    ) : OrdersRoute
    data class HistoricalBusinessDirectory(
        val dimension: AnnualBusinessDimension,
        val initialSort: StatisticsBusinessSort
    ) : OrdersRoute
    data class HistoricalAnalysis(
        val dimension: AnnualBusinessDimension,
        val selectedName: String
    ) : OrdersRoute
    data class AnnualBusinessDirectory(
        val year: String,
        val dimension: AnnualBusinessDimension,
        val initialSort: StatisticsBusinessSort
    ) : OrdersRoute
    data class AnnualAnalysis(
        val year: String,
        val dimension: AnnualBusinessDimension,
        val selectedName: String
    ) : OrdersRoute
}
