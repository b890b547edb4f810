/*
 * Builds a StatsSummary of totals, yearly and monthly revenue, monthly analyses, and breakdowns by
 * platform, format and brand from deals and receipts. Both public build overloads first drop
 * trashed or deleted records. They then get a ReportingSnapshot from ReportingBuilder and pass it
 * to buildSummary, which reads most period figures straight from that snapshot. The ledger
 * overload uses the given receipts, template and categories. The deals-only overload rebuilds
 * receipts from the snapshot and assumes the SelfMedia template with no categories.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import java.time.ZoneId

object StatisticsBuilder {
    fun build(
        ledgerId: String,
        deals: List<Deal>,
        receipts: List<Receipt>,
        template: LedgerTemplate,
        categories: List<CategoryOption>,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): StatsSummary {
        // A deal counts only if it is neither trashed nor deleted, and the same filtered lists go
        // to ReportingBuilder and buildSummary, so both work on the same records.
        val activeProjects = deals.filter { it.trashedAt == null && it.deletedAt == null }
        val activeReceipts = receipts.filter { it.deletedAt == null }
        return buildSummary(
            projects = activeProjects,
            receipts = activeReceipts,
            template = template,
            categories = categories,
            reports = ReportingBuilder.build(ledgerId, activeProjects, activeReceipts, template, categories, zoneId),
        )
    }

    fun build(
        deals: List<Deal>,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): StatsSummary {
        val activeDeals = deals.filter { it.trashedAt == null && it.deletedAt == null }
        val reports = ReportingBuilder.build(activeDeals, zoneId)
        // Receipts come from every month's receiptEvents, and distinctBy on id keeps each receipt
        // once. With no categories, the breakdowns fall back to publishChannel and contentFormat.
        // legacyPending sums effectiveReceivedAmount of deals still awaiting cash receipt.
        return buildSummary(
            projects = activeDeals,
            receipts = reports.months.flatMap { month -> month.receiptEvents }.map { it.receipt }.distinctBy { it.id },
            template = LedgerTemplate.SelfMedia,
            categories = emptyList(),
            reports = reports,
            legacyPending = activeDeals
                .filter { it.isAwaitingCashReceipt() }
                .sumOf { it.effectiveReceivedAmount }
                .roundMoney(),
        )
    }

    /**
     * A non-null legacyPending replaces the pending total computed through ProjectFinance, and the
     * ledger overload always leaves it null.
     */
    private fun buildSummary(
        projects: List<Deal>,
        receipts: List<Receipt>,
        template: LedgerTemplate,
        categories: List<CategoryOption>,
        reports: ReportingSnapshot,
        legacyPending: Double? = null,
    ): StatsSummary {
        // count and cooperationCount both take the month's confirmedOrderCount.
        val monthlyRevenue = reports.months.map { report ->
            MonthlyRevenue(
                month = report.key,
                amount = report.orderIncome,
                receivedAmount = report.actualIncome,
                count = report.confirmedOrderCount,
                cooperationCount = report.confirmedOrderCount,
                confirmedReceivedAmount = report.confirmedReceivedAmount,
                pendingAmount = report.pendingIncome,
            )
        }
        val yearlyRevenue = reports.years.map { report ->
            YearlyRevenue(
                year = report.year,
                amount = report.summary.orderIncome,
                receivedAmount = report.summary.actualIncome,
                count = report.summary.confirmedOrderCount,
            )
        }
        // Only non-deleted level 1 and level 2 categories are mapped from id to name. An id
        // missing from these maps yields null, so the breakdown key falls back to publishChannel
        // or contentFormat, then to the placeholder label.
        val level1Names = categories.filter { it.level == 1 && it.deletedAt == null }.associate { it.id to it.name }
        val level2Names = categories.filter { it.level == 2 && it.deletedAt == null }.associate { it.id to it.name }

        // A project with no receipts gets an empty list through orEmpty, so ProjectFinance still
        // runs for it, and the summed pending amount is rounded once at the end.
        val receiptsByProject = receipts.groupBy { it.projectUuid }
        val pendingTotal = projects.sumOf { project ->
            ProjectFinance.calculate(project, template, receiptsByProject[project.projectUuid].orEmpty()).pendingAmount
        }.roundMoney()

        val totalOrderIncome = reports.historical.totalOrderIncome
        val totalActualIncome = reports.historical.totalActualIncome
        val totalPending = legacyPending ?: pendingTotal

        val monthlyAnalysis = reports.months.map { monthly ->
            buildMonthlyAnalysis(monthly, monthlyRevenue)
        }

        // missingSettlementDateCount is fixed at 0, and all three breakdowns sum Deal::amount
        // rather than received amounts.
        return StatsSummary(
            totalAmount = totalOrderIncome,
            totalReceivedAmount = totalActualIncome,
            unsettledAmount = totalPending,
            missingSettlementDateCount = 0,
            yearlyRevenue = yearlyRevenue,
            monthlyRevenue = monthlyRevenue,
            monthlyAnalyses = monthlyAnalysis,
            platformBreakdown = breakdownBy(projects, { it.primaryCategoryId?.let(level1Names::get) ?: it.publishChannel ?: "未填写" }, Deal::amount),
            formatBreakdown = breakdownBy(projects, { it.secondaryCategoryId?.let(level2Names::get) ?: it.contentFormat ?: "未填写" }, Deal::amount),
            brandBreakdown = breakdownBy(projects, { it.brand ?: "未填写" }, Deal::amount),
        )
    }

    /**
     * Groups deals by key and records each group's size and its rounded amount sum. For example,
     * deals of 100.0 and 50.126 under one key give count 2 and amount 150.13. Groups are sorted
     * largest amount first, and ties keep the order in which keys first appear.
     */
    private fun breakdownBy(
        deals: List<Deal>,
        key: (Deal) -> String,
        amount: (Deal) -> Double,
    ): List<CategoryBreakdown> = deals.groupBy(key).map { (name, grouped) ->
        CategoryBreakdown(name, grouped.size, grouped.sumOf(amount).roundMoney())
    }.sortedByDescending { it.amount }

    /**
     * Rebate, platform commission and other cost are fixed at 0.0, and the platform, secondary and
     * ranking views all use the Actual amount basis.
     */
    private fun buildMonthlyAnalysis(
        report: PeriodReport,
        allMonthlyRevenue: List<MonthlyRevenue>,
    ): MonthlyAnalysis {
        // Daily entries are keyed by the receipt date's string form and count distinct projects
        // per day. monthComparison keeps the first six months, in list order, whose key is not after
        // this month's.
        return MonthlyAnalysis(
            month = report.key,
            amount = report.orderIncome,
            receivedAmount = report.actualIncome,
            rebateAmount = 0.0,
            platformCommissionAmount = 0.0,
            otherCost = 0.0,
            count = report.confirmedOrderCount,
            incomeBreakdown = listOf(
                CategoryBreakdown("实际收入", report.receivedOrderCount, report.actualIncome),
            ),
            platformBreakdown = report.platformBreakdown(ReportAmountBasis.Actual),
            secondaryBreakdown = report.secondaryBreakdown(ReportAmountBasis.Actual),
            dailyTrend = report.receiptEvents.groupBy { it.receipt.receivedAt.toString() }.map { (date, events) ->
                DailyRevenue(date, events.sumOf { it.receipt.amount }.roundMoney(), events.map { it.project.projectUuid }.distinct().size)
            }.sortedBy { it.day },
            monthComparison = allMonthlyRevenue.filter { it.month <= report.key }.take(6),
            incomeRanking = report.incomeRanking(ReportAmountBasis.Actual),
        )
    }
}
