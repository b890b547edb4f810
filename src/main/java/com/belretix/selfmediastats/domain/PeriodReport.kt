/*
 * Holds one reporting period's income totals and deals, and derives category, counterparty and
 * top-income views from them. Every view starts from dealsFor, which draws deals from
 * confirmationDeals for the chosen basis, and prices each deal through projectAmountFor. Under
 * Actual, per-project amounts come from expectedActualIncomeByProject; under Order, each deal's
 * own amount is used. Category labels come from the id-to-name maps, then the deal's free-text
 * fields, then a fixed placeholder.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal

data class PeriodReport(
    val key: String,
    val confirmationDeals: List<Deal>,
    val receiptDeals: List<Deal>,
    val orderIncome: Double,
    val actualIncome: Double,
    val pendingIncome: Double,
    val expectedActualIncome: Double = actualIncome + pendingIncome,
    val confirmedReceivedAmount: Double = 0.0,
    val confirmedOrderCount: Int,
    val receivedOrderCount: Int,
    val receiptEvents: List<ReportingReceiptEvent> = emptyList(),
    val expectedActualIncomeByProject: Map<String, Double> = emptyMap(),
    val primaryCategoryNames: Map<String, String> = emptyMap(),
    val secondaryCategoryNames: Map<String, String> = emptyMap(),
) {
    /**
     * Under Actual the total is expectedActualIncome, which by default is actualIncome plus
     * pendingIncome, e.g. 800 plus 200 gives 1000.
     */
    fun amountFor(basis: ReportAmountBasis): Double = when (basis) {
        ReportAmountBasis.Actual -> expectedActualIncome
        ReportAmountBasis.Order -> orderIncome
    }

    fun projectAmountFor(project: Deal, basis: ReportAmountBasis): Double = when (basis) {
        // A project missing from the map counts as 0.0, which also drops it from dealsFor under
        // Actual.
        ReportAmountBasis.Actual -> expectedActualIncomeByProject[project.projectUuid] ?: 0.0
        ReportAmountBasis.Order -> project.amount
    }

    fun platformBreakdown(basis: ReportAmountBasis): List<CategoryBreakdown> =
        dealsFor(basis)
            .groupBy { primaryCategoryName(it) }
            .map { (name, group) ->
                val projectUuids = group.map { it.projectUuid }.toSet()
                // count is the number of distinct project UUIDs, so two deals of one project on
                // the same platform count once while both amounts are summed.
                CategoryBreakdown(
                    name = name,
                    count = projectUuids.size,
                    amount = group.sumOf { projectAmountFor(it, basis) }.roundReportMoney(),
                )
            }
            .sortedByDescending { it.amount }

    fun secondaryBreakdown(basis: ReportAmountBasis): List<CategoryBreakdown> =
        dealsFor(basis)
            .groupBy { secondaryCategoryName(it) }
            .map { (name, group) ->
                val projectUuids = group.map { it.projectUuid }.toSet()
                CategoryBreakdown(
                    name = name,
                    count = projectUuids.size,
                    amount = group.sumOf { projectAmountFor(it, basis) }.roundReportMoney(),
                )
            }
            .sortedByDescending { it.amount }

    /**
     * Deals with a null or blank brand are grouped under the placeholder label.
     */
    fun counterpartyBreakdown(basis: ReportAmountBasis): List<CategoryBreakdown> =
        dealsFor(basis)
            .groupBy { it.brand?.takeIf(String::isNotBlank) ?: "未填写" }
            .map { (name, group) ->
                val projectUuids = group.map { it.projectUuid }.toSet()
                CategoryBreakdown(
                    name = name,
                    count = projectUuids.size,
                    amount = group.sumOf { projectAmountFor(it, basis) }.roundReportMoney(),
                )
            }
            .sortedByDescending { it.amount }

    /**
     * Amounts are sorted unrounded and rounded only for the result, and equal amounts keep their
     * confirmationDeals order because the sort is stable.
     */
    fun incomeRanking(basis: ReportAmountBasis, limit: Int = 5): List<IncomeRanking> =
        dealsFor(basis)
            .sortedByDescending { projectAmountFor(it, basis) }
            .take(limit)
            .map { deal ->
                IncomeRanking(
                    title = deal.rankingTitle(),
                    subtitle = deal.rankingSubtitle(),
                    receivedAmount = projectAmountFor(deal, basis).roundReportMoney(),
                )
            }

    fun dealsFor(basis: ReportAmountBasis): List<Deal> = when (basis) {
        // Only deals with a positive amount take part, so zero-amount projects never show up as
        // categories or ranking entries.
        ReportAmountBasis.Actual -> confirmationDeals.filter { projectAmountFor(it, basis) > 0.0 }
        ReportAmountBasis.Order -> confirmationDeals
    }

    /**
     * A category id with no entry in primaryCategoryNames falls through to publishChannel, just
     * like a null id.
     */
    private fun primaryCategoryName(deal: Deal): String =
        deal.primaryCategoryId?.let { primaryCategoryNames[it] }
            ?: deal.publishChannel?.takeIf(String::isNotBlank)
            ?: "未填写"

    private fun secondaryCategoryName(deal: Deal): String =
        deal.secondaryCategoryId?.let { secondaryCategoryNames[it] }
            ?: deal.contentFormat?.takeIf(String::isNotBlank)
            ?: "未填写"
}
