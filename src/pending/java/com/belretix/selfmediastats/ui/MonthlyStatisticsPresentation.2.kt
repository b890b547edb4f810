/*
 * Holds, as two immutable value types, the monthly statistics figures (amounts, counts, cost
 * splits with their rates, category and brand compositions, daily income) and a per-deal bundle of
 * finance data.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.FinanceSnapshot
import com.belretix.selfmediastats.domain.PeriodReport
import com.belretix.selfmediastats.domain.ProjectFinance
import com.belretix.selfmediastats.domain.inferredTimelineStage
import com.belretix.selfmediastats.domain.isBarterDeal
import com.belretix.selfmediastats.domain.ReportingReceiptEvent

import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeParseException
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round

/**
 * Every field is a stored value with nothing computed or checked here, so keeping amounts, counts
 * and their matching rates consistent with one another rests on whoever builds the instance. Being
 * a data class, it gets equality across all thirty-one fields, plus copy for changing single
 * figures.
 */
internal data class MonthlyStatisticsPresentation(
    val totalUniqueReceiptAmount: Double,
    val currentMonthReceiptAmount: Double,
    val historicalReceiptAmount: Double,
    val totalAmount: Double,
    val projectCount: Int,
    val projectsWithReceipts: Int,
    val completedExecutionCount: Int,
    val paidProjectCount: Int,
    val fullyPaidProjectCount: Int,
    val expectedIncome: Double,
    val averageRoundIncome: Double,
    val receivedAmount: Double,
    val remainingExpectedAmount: Double,
    val totalCost: Double,
    val totalCostRate: Double,
    val rebateCost: Double,
    val rebateRate: Double,
    val commissionCost: Double,
    val commissionRate: Double,
    val otherCost: Double,
    val otherCostRate: Double,
    val distinctBrandCount: Int,
    val historicalBrandCount: Int,
    val historicalBrandAmount: Double,
    val historicalBrandAmountRate: Double,
    val categoryComposition: List<MonthlyStatisticsComposition>,
    val brandComposition: List<MonthlyStatisticsComposition>,
    val businessByCategory: List<MonthlyBusinessBreakdownRow>,
    val businessByBrand: List<MonthlyBusinessBreakdownRow>,
    val profitComposition: List<MonthlyStatisticsComposition>,
    val dailyIncome: List<MonthlyStatisticsDailyInflow>,
)

/**
 * Keeps a deal together with its finance snapshot and two totals, so they travel as one value.
 * Equality compares all four fields, so two instances with the same deal but different totals are
 * not equal.
 */
internal data class SelectedMonthlyDealFinance(
    val deal: Deal,
    val snapshot: FinanceSnapshot,
    val expectedIncome: Double,
    val cumulativeReceipt: Double,
)
