/*
 * Turns one month's report, the full deal list, receipts and a ledger template into the numbers
 * for the monthly statistics screen, and turns breakdown rows and composition lists into pie
 * slices and percent labels. buildMonthlyStatisticsPresentation first filters deals and receipts,
 * then splits the month's receipt events into current-month and historical groups. It then runs
 * ProjectFinance.calculate once per selected deal and sums the results. The pie helpers take its
 * lists and normalise weights into shares, and monthlyIncomePiePercentLabels turns those shares
 * into text. Every step relies on the same small helpers: non-finite values count as zero,
 * overflowing sums saturate, and money is rounded to cents.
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
import com.belretix.selfmediastats.domain.ReportingReceiptEvent
import com.belretix.selfmediastats.domain.inferredTimelineStage
import com.belretix.selfmediastats.domain.isBarterDeal
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeParseException
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round

/**
 * Money fields hold values rounded to two decimals, and each ratio and share field is a
 * non-negative fraction. Only repeatOrderShare and the receipt-based composition shares are capped
 * at 1, so the cost ratios can exceed 1 when costs exceed dealAmount.
 */
data class MonthlyStatisticsPresentation(
    val monthlyInflow: Double,
    val currentMonthOrderReceipt: Double,
    val historicalOrderReceipt: Double,
    val dealAmount: Double,
    val dealCount: Int,
    val receivedDealCount: Int,
    val completedDealCount: Int,
    val paidDealCount: Int = 0,
    val fullyPaidDealCount: Int = 0,
    val expectedNetAmount: Double,
    val averageExpectedIncome: Double = 0.0,
    val receivedAmount: Double,
    val pendingAmount: Double,
    val totalCostAmount: Double,
    val totalCostRatio: Double,
    val rebateCostAmount: Double,
    val rebateCostRatio: Double,
    val commissionCostAmount: Double,
    val commissionCostRatio: Double,
    val otherCostAmount: Double,
    val otherCostRatio: Double,
    val currentBrandCount: Int,
    val repeatBrandCount: Int,
    val repeatOrderAmount: Double,
    val repeatOrderShare: Double,
    val platformComposition: List<MonthlyStatisticsComposition>,
    val brandComposition: List<MonthlyStatisticsComposition>,
    val platformBreakdown: List<MonthlyBusinessBreakdownRow> = emptyList(),
    val brandBreakdown: List<MonthlyBusinessBreakdownRow> = emptyList(),
    val profitComposition: List<MonthlyStatisticsComposition> = emptyList(),
    val dailyInflow: List<MonthlyStatisticsDailyInflow> = emptyList(),
)

/**
 * zoneId converts cooperationAt to a calendar month and is passed to stage inference. receivedAt
 * is turned into a YearMonth directly, without the zone.
 */
internal fun buildMonthlyStatisticsPresentation(
    report: PeriodReport,
    projects: List<Deal>,
    receipts: List<Receipt>,
    template: LedgerTemplate,
    zoneId: ZoneId = ZoneId.systemDefault(),
): MonthlyStatisticsPresentation {
    val selectedMonth = report.key.toMonthlyStatisticsMonth()
    // Deals that are trashed or deleted are dropped. For duplicate projectUuid values only the
    // first occurrence is kept, so each project counts once in every deal-based total.
    val selectedDeals = report.confirmationDeals
        .filter { deal -> deal.trashedAt == null && deal.deletedAt == null }
        .distinctBy(Deal::projectUuid)
    val selectedProjectUuids = selectedDeals.mapTo(mutableSetOf(), Deal::projectUuid)
    // These receipts are not limited to the selected month. They feed the cumulative per-deal
    // receipt figures and receivedDealCount, while month-bound inflow comes from
    // report.receiptEvents.
    val activeReceipts = receipts.filter { receipt ->
        receipt.deletedAt == null && receipt.amount.isFinite() && receipt.amount > 0.0
    }
    val activeReceiptsByProject = activeReceipts.groupBy(Receipt::projectUuid)
    // Every selected deal gets an entry, possibly empty, so the getValue lookup below cannot fail.
    val activeReceiptsByDeal = selectedDeals.associate { deal ->
        deal.projectUuid to activeReceiptsByProject[deal.projectUuid].orEmpty()
    }

    val monthlyReceiptEvents = report.receiptEvents.filter { event ->
        event.receipt.deletedAt == null &&
            YearMonth.from(event.receipt.receivedAt) == selectedMonth &&
            event.receipt.amount.isFinite() &&
            event.receipt.amount > 0.0
    }
    // Current-month events belong to a selected deal whose cooperation month equals the selected
    // month. A selected deal cooperated in another month contributes no events here.
    val currentMonthReceiptEvents = monthlyReceiptEvents.filter { event ->
        event.project.projectUuid in selectedProjectUuids &&
            event.project.cooperationAt?.atZone(zoneId)?.let { YearMonth.from(it) } == selectedMonth
    }
    // Historical events belong to unselected projects cooperated in an earlier month. Events
    // matching neither filter, such as a project with a null or later cooperationAt, are left out
    // of every inflow figure.
    val historicalReceiptEvents = monthlyReceiptEvents.filter { event ->
        event.project.projectUuid !in selectedProjectUuids &&
            event.project.cooperationAt?.atZone(zoneId)?.let { YearMonth.from(it) }?.isBefore(selectedMonth) == true
    }
    // Membership in selectedProjectUuids splits the two lists, so they cannot share an event and
    // nothing is counted twice. Each total is rounded separately, so monthlyInflow can differ from
    // the sum of the two parts by a cent.
    val countedReceiptEvents = currentMonthReceiptEvents + historicalReceiptEvents
    val totalUniqueReceiptAmount = countedReceiptEvents.sumReceiptAmounts()
    val currentMonthReceiptAmount = currentMonthReceiptEvents.sumReceiptAmounts()
    val historicalReceiptAmount = historicalReceiptEvents.sumReceiptAmounts()

    // The finance calculation gets the sanitized deal and receipt copies. cumulativeReceipt is
    // summed from the active receipts, which are already finite and positive.
    val selectedFinances = selectedDeals.map { deal ->
        val normalizedDeal = deal.withFiniteMonthlyFinanceInputs()
        val dealReceipts = activeReceiptsByDeal.getValue(deal.projectUuid)
        val snapshot = ProjectFinance.calculate(
            project = normalizedDeal,
            template = template,
            receipts = dealReceipts.map(Receipt::withFiniteAmount),
        )
        SelectedMonthlyDealFinance(
            deal = deal,
            snapshot = snapshot,
            expectedIncome = monthlyExpectedIncome(deal, snapshot),
            cumulativeReceipt = roundMonthlyStatisticsMoney(
                dealReceipts.map(Receipt::amount)
                    .safeMonthlyStatisticsSum()
                    .finiteMonthlyStatisticsNonNegative(),
            ),
        )
    }
    val snapshots = selectedFinances.map(SelectedMonthlyDealFinance::snapshot)

    val totalSales = roundMonthlyStatisticsMoney(
        selectedDeals.map(Deal::amount)
            .map(Double::sanitizedMonthlyStatisticsMoney)
            .safeMonthlyStatisticsSum(),
    )
    val rebateCostAmount = snapshots.sumCost(FinanceSnapshot::rebateAmount)
    val commissionCostAmount = snapshots.sumCost(FinanceSnapshot::commissionAmount)
    val otherCostAmount = snapshots.sumCost(FinanceSnapshot::otherCostAmount)
    val totalCostAmount = snapshots.sumCost(FinanceSnapshot::totalCost)
    val receivedAmount = snapshots.sumCost(FinanceSnapshot::receivedAmount)
    // Each deal's shortfall is clamped at zero before summing, so an overpaid deal does not offset
    // others. For example, expected 100 with 150 received gives 0, and expected 80 with 20
    // received gives 60, for a total of 60.
    val remainingExpectedAmount = roundMonthlyStatisticsMoney(
        selectedFinances.map { finance ->
            (finance.expectedIncome - finance.cumulativeReceipt)
                .coerceAtLeast(0.0)
        }.safeMonthlyStatisticsSum(),
    )
    val expectedIncome = roundMonthlyStatisticsMoney(
        selectedFinances.map { finance -> finance.expectedIncome }.safeMonthlyStatisticsSum(),
    )
    // Barter deals and deals whose expected income comes out at zero are left out of this count
    // and out of the average below.
    val paidProjectCount = selectedFinances.count { finance -> finance.expectedIncome > 0.0 }
    val fullyPaidProjectCount = selectedFinances.count { finance ->
        finance.expectedIncome > 0.0 && finance.cumulativeReceipt >= finance.expectedIncome
    }
    // For example, 300 of expected income spread over 2 paid deals out of 3 selected gives 150.
    val averageRoundIncome = if (paidProjectCount > 0) {
        roundMonthlyStatisticsMoney((expectedIncome / paidProjectCount).finiteMonthlyStatisticsNonNegative())
    } else {
        0.0
    }
    // The category name comes from the report's name map. It falls back to the trimmed
    // publishChannel, then to "未填写". The same chain names the receipt-based platformComposition
    // below.
    val businessByCategory = selectedFinances.toMonthlyBusinessBreakdown { finance ->
        finance.deal.primaryCategoryId
            ?.let(report.primaryCategoryNames::get)
            ?.trim()
            ?.takeIf(String::isNotBlank)
            ?: finance.deal.publishChannel?.trim()?.takeIf(String::isNotBlank)
            ?: "未填写"
    }
    val businessByBrand = selectedFinances.toMonthlyBusinessBreakdown { finance ->
        finance.deal.normalizedBrand() ?: "未填写"
    }
    // This list may repeat a brand, which is why the count below uses distinct().
    val selectedBrands = selectedDeals.mapNotNull(Deal::normalizedBrand)
    // Brands seen before the month come from every non-trashed, non-deleted project with a
    // cooperation month earlier than the selected one. Projects without cooperationAt never count.
    val historicalBrands = projects
        .asSequence()
        .filter { project ->
            project.trashedAt == null &&
                project.deletedAt == null &&
                project.cooperationAt?.atZone(zoneId)?.let { YearMonth.from(it) }?.isBefore(selectedMonth) == true
        }
        .mapNotNull(Deal::normalizedBrand)
        .toSet()
    val repeatedBrands = selectedBrands.filter { it in historicalBrands }.toSet()
    // The amounts of all selected deals with a repeated brand are added up. With deals A:500 (seen
    // before), A:300 and B:200, the result is 800 of 1000, a share of 0.8.
    val repeatedBrandAmount = roundMonthlyStatisticsMoney(
        selectedDeals
            .filter { deal -> deal.normalizedBrand() in repeatedBrands }
            .map(Deal::amount)
            .map(Double::sanitizedMonthlyStatisticsMoney)
            .safeMonthlyStatisticsSum(),
    )
    val distinctBrandCount = selectedBrands.distinct().size
    val historicalBrandCount = repeatedBrands.size
    val historicalBrandAmount = repeatedBrandAmount
    // The amount sums a subset of the same sanitized deal amounts as totalSales, and the cap keeps
    // rounding from pushing the share above 1.
    val historicalBrandAmountRate = historicalBrandAmount.monthlyStatisticsRatioOf(totalSales, capAtOne = true)

    return MonthlyStatisticsPresentation(
        monthlyInflow = totalUniqueReceiptAmount,
        currentMonthOrderReceipt = currentMonthReceiptAmount,
        historicalOrderReceipt = historicalReceiptAmount,
        dealAmount = totalSales,
        dealCount = selectedDeals.size,
        receivedDealCount = activeReceiptsByDeal.count { (_, projectReceipts) -> projectReceipts.isNotEmpty() },
        completedDealCount = selectedDeals.count { deal ->
            deal.inferredTimelineStage(zoneId = zoneId) in completedStages
        },
        paidDealCount = paidProjectCount,
        fullyPaidDealCount = fullyPaidProjectCount,
        expectedNetAmount = expectedIncome,
        averageExpectedIncome = averageRoundIncome,
        receivedAmount = receivedAmount,
        pendingAmount = remainingExpectedAmount,
        totalCostAmount = totalCostAmount,
        totalCostRatio = totalCostAmount.monthlyStatisticsRatioOf(totalSales),
        rebateCostAmount = rebateCostAmount,
        rebateCostRatio = rebateCostAmount.monthlyStatisticsRatioOf(totalSales),
        commissionCostAmount = commissionCostAmount,
        commissionCostRatio = commissionCostAmount.monthlyStatisticsRatioOf(totalSales),
        otherCostAmount = otherCostAmount,
        otherCostRatio = otherCostAmount.monthlyStatisticsRatioOf(totalSales),
        currentBrandCount = distinctBrandCount,
        repeatBrandCount = historicalBrandCount,
        repeatOrderAmount = historicalBrandAmount,
        repeatOrderShare = historicalBrandAmountRate,
        platformComposition = countedReceiptEvents.toMonthlyStatisticsComposition { event ->
            event.project.primaryCategoryId
                ?.let(report.primaryCategoryNames::get)
                ?.trim()
                ?.takeIf(String::isNotBlank)
                ?: event.project.publishChannel?.trim()?.takeIf(String::isNotBlank)
                ?: "未填写"
        },
        brandComposition = countedReceiptEvents.toMonthlyStatisticsComposition { event ->
            event.project.normalizedBrand() ?: "未填写"
        },
        platformBreakdown = businessByCategory,
        brandBreakdown = businessByBrand,
        profitComposition = monthlyProfitComposition(
            netProfit = expectedIncome,
            rebateAmount = rebateCostAmount,
            commissionAmount = commissionCostAmount,
            generalCost = otherCostAmount,
        ),
        dailyInflow = countedReceiptEvents.toMonthlyStatisticsDailyInflow(),
    )
}

/**
 * Barter deals always yield 0. Otherwise netAmount is used when it is finite, clamped to
 * non-negative. If it is not finite, the sanitized deal amount minus the saturated total cost is
 * used, clamped at 0. For example, a NaN net with amount 1000 and total cost 300 gives 700.
 */
internal fun monthlyExpectedIncome(deal: Deal, snapshot: FinanceSnapshot): Double {
    if (deal.isBarterDeal()) return 0.0
    return roundMonthlyStatisticsMoney(
        snapshot.netAmount.takeIf { it.isFinite() }?.finiteMonthlyStatisticsNonNegative()
            ?: (deal.amount.sanitizedMonthlyStatisticsMoney() -
                snapshot.totalCost.saturatedMonthlyStatisticsNonNegative()).coerceAtLeast(0.0),
    )
}

// Averages only over orders with positive expected income; equal income is ordered by order count, then name.
private fun List<SelectedMonthlyDealFinance>.toMonthlyBusinessBreakdown(
    nameFor: (SelectedMonthlyDealFinance) -> String,
): List<MonthlyBusinessBreakdownRow> = groupBy { finance ->
    nameFor(finance).trim().ifBlank { "未填写" }
}.map { (name, entries) ->
    val income = roundMonthlyStatisticsMoney(entries.map(SelectedMonthlyDealFinance::expectedIncome).safeMonthlyStatisticsSum())
    // For example, incomes of 100, 0 and 50 give a row income of 150, orderCount 3, paidOrderCount
    // 2 and an average of 75.
    val paidCount = entries.count { it.expectedIncome > 0.0 }
    // Group keys are trimmed, and blank names become "未填写", so "  A " and "A" share one row.
    MonthlyBusinessBreakdownRow(
        name = name,
        expectedIncome = income,
        orderCount = entries.size,
        paidOrderCount = paidCount,
        averageUnitPrice = if (paidCount > 0) {
            roundMonthlyStatisticsMoney((income / paidCount).finiteMonthlyStatisticsNonNegative())
        } else {
            0.0
        },
    )
}.sortedWith(
    compareByDescending<MonthlyBusinessBreakdownRow> { it.expectedIncome }
        .thenByDescending { it.orderCount }
        .thenBy { it.name },
)

// Scale every finite non-negative component by the largest component before ratio normalization.
private fun monthlyProfitComposition(
    netProfit: Double,
    rebateAmount: Double,
    commissionAmount: Double,
    generalCost: Double,
): List<MonthlyStatisticsComposition> {
    // Negative or non-finite components become 0, and positive infinity becomes Double.MAX_VALUE,
    // so every weight below is a finite number between 0 and 1.
    val amounts = listOf(
        "预计利润" to netProfit.saturatedMonthlyStatisticsNonNegative(),
        "返点" to rebateAmount.saturatedMonthlyStatisticsNonNegative(),
        "平台抽佣" to commissionAmount.saturatedMonthlyStatisticsNonNegative(),
        "其他成本" to generalCost.saturatedMonthlyStatisticsNonNegative(),
    )
    // If every component is zero there is nothing to show, and an empty list is returned.
    val largest = amounts.maxOfOrNull { (_, amount) -> amount }
        ?.takeIf { it.isFinite() && it > 0.0 } ?: return emptyList()
    // Dividing by the largest amount keeps each weight at or below 1, so totalWeight cannot
    // overflow even when amounts are near Double.MAX_VALUE.
    val weights = amounts.map { (_, amount) -> amount / largest }
    val totalWeight = weights.safeMonthlyStatisticsSum()
    if (!totalWeight.isFinite() || totalWeight <= 0.0) return emptyList()
    var assignedShare = 0.0
    // The last slice takes whatever share is left, so the shares add up to 1 despite rounding. For
    // example, 600/200/100/100 gives weights 1, 1/3, 1/6 and 1/6, and shares 0.6, 0.2, 0.1 and a
    // remaining 0.1.
    return amounts.mapIndexed { index, (name, amount) ->
        val share = if (index == amounts.lastIndex) {
            (1.0 - assignedShare).coerceIn(0.0, 1.0)
        } else {
            (weights[index] / totalWeight).takeIf { it.isFinite() }?.coerceIn(0.0, 1.0) ?: 0.0
        }
        assignedShare += share
        MonthlyStatisticsComposition(name, roundMonthlyStatisticsMoney(amount), share)
    }
}

/**
 * Deals whose inferred stage is in this set are counted in completedDealCount.
 */
private val completedStages = setOf(
    ProjectStage.ExecutionCompleted,
    ProjectStage.Payment,
    ProjectStage.Archived,
)

/**
 * amount is the real summed value, and weight is that value measured against the largest single
 * input. Weights keep the same proportions as amounts while staying small enough to sum safely.
 */
internal data class WeightedMonthlyStatisticsComposition(
    val name: String,
    val amount: Double,
    val weight: Double,
)

// Slices beyond maxNamedItems, together with any explicit "其他" entry, are folded into one "其他" slice.
internal fun monthlyBusinessPieSlices(
    rows: List<MonthlyBusinessBreakdownRow>,
    mode: MonthlyBusinessCompositionMode,
    maxNamedItems: Int = 5,
): List<MonthlyStatisticsComposition> {
    require(maxNamedItems > 0) { "maxNamedItems must be positive" }
    // Rows whose value is zero, negative or non-finite are skipped. In Orders mode the value is
    // the row's orderCount.
    val positiveValues = rows.mapNotNull { row ->
        val value = when (mode) {
            MonthlyBusinessCompositionMode.Income -> row.expectedIncome
            MonthlyBusinessCompositionMode.Orders -> row.orderCount.toDouble()
        }.takeIf { it.isFinite() && it > 0.0 } ?: return@mapNotNull null
        row.name.trim().ifBlank { "未填写" } to value
    }
    val largest = positiveValues.maxOfOrNull { (_, value) -> value }
        ?.takeIf { it.isFinite() && it > 0.0 } ?: return emptyList()
    // Rows with the same trimmed name merge into one slice. Slices are ordered by weight, with
    // ties broken by name.
    val weighted = positiveValues
        .groupBy({ (name, _) -> name }, { (_, value) -> value })
        .map { (name, values) ->
            WeightedMonthlyStatisticsComposition(
                name = name,
                amount = values.safeMonthlyStatisticsSum(),
                weight = values.map { value -> value / largest }.safeMonthlyStatisticsSum(),
            )
        }
        .filter { slice -> slice.amount > 0.0 && slice.weight > 0.0 }
        .sortedWith(
            compareByDescending<WeightedMonthlyStatisticsComposition> { it.weight }
                .thenBy { it.name },
        )
    if (weighted.isEmpty()) return emptyList()

    val explicitOther = weighted.find { it.name == "其他" }
    val named = weighted.filterNot { it.name == "其他" }
    // For example, with seven named rows and maxNamedItems 5, the top five stay and the last two
    // become one "其他" slice, placed last.
    val shown = named.take(maxNamedItems)
    val nonOther = shown.toMutableList()
    val folded = named.drop(maxNamedItems) + listOfNotNull(explicitOther)
    if (folded.isNotEmpty()) {
        nonOther += WeightedMonthlyStatisticsComposition(
            name = "其他",
            amount = folded.map { it.amount }.safeMonthlyStatisticsSum(),
            weight = folded.map { it.weight }.safeMonthlyStatisticsSum(),
        )
    }

    val totalWeight = nonOther.map { it.weight }.safeMonthlyStatisticsSum()
    if (!totalWeight.isFinite() || totalWeight <= 0.0) return emptyList()
    var assignedShare = 0.0
    // The final slice absorbs the rounding remainder so the shares total exactly 1.
    return nonOther.mapIndexed { index, slice ->
        val share = if (index == nonOther.lastIndex) {
            (1.0 - assignedShare).coerceIn(0.0, 1.0)
        } else {
            (slice.weight / totalWeight).takeIf { it.isFinite() }?.coerceIn(0.0, 1.0) ?: 0.0
        }
        assignedShare += share
        MonthlyStatisticsComposition(slice.name, slice.amount, share)
    }
}

/**
 * Only finite, positive amounts are summed, which matches the items monthlyIncomePieSlices would
 * keep.
 */
internal fun monthlyIncomePieTotal(items: List<MonthlyStatisticsComposition>): Double =
    items.map { item -> item.amount.takeIf { it.isFinite() && it > 0.0 } ?: 0.0 }.safeMonthlyStatisticsSum()

internal fun monthlyIncomePieSlices(items: List<MonthlyStatisticsComposition>): List<MonthlyStatisticsComposition> {
    val positiveItems = items.filter { item ->
        item.amount.isFinite() && item.amount > 0.0
    }
    // An empty or all-non-positive input returns no slices.
    val largest = positiveItems.maxOfOrNull(MonthlyStatisticsComposition::amount)
        ?.takeIf { it.isFinite() && it > 0.0 } ?: return emptyList()
    val weighted = positiveItems
        .groupBy({ item -> item.name.trim().ifBlank { "未填写" } }, MonthlyStatisticsComposition::amount)
        .map { (name, amounts) ->
            WeightedMonthlyStatisticsComposition(
                name = name,
                amount = amounts.safeMonthlyStatisticsSum(),
                weight = amounts.map { amount -> amount / largest }.safeMonthlyStatisticsSum(),
            )
        }
        .filter { slice ->
            slice.amount.isFinite() && slice.amount > 0.0 && slice.weight > 0.0
        }
        .sortedWith(
            compareByDescending<WeightedMonthlyStatisticsComposition> { it.weight }
                .thenBy { it.name },
        )
    if (weighted.isEmpty()) return emptyList()

    // With more than three named slices or an explicit "其他", only the top two stay named and the rest fold into "其他".
    val explicitOther = weighted.find { it.name == "其他" }
    val named = weighted.filterNot { it.name == "其他" }
    val keptNamed = named.take(2)
    // Three or fewer named slices with no "其他" are kept as they are. An existing "其他" with at most
    // two named slices is appended after them unchanged. Otherwise A, B, C and D become A, B and
    // "其他" (C+D, plus any existing "其他").
    val nonOther = if (named.size > 3 || explicitOther != null) {
        if (explicitOther != null && named.size <= 2) {
            named + explicitOther
        } else {
            val folded = named.drop(keptNamed.size) + listOfNotNull(explicitOther)
            keptNamed + WeightedMonthlyStatisticsComposition(
                name = "其他",
                amount = folded.map { it.amount }.safeMonthlyStatisticsSum(),
                weight = folded.map { it.weight }.safeMonthlyStatisticsSum(),
            )
        }
    } else {
        named
    }
    val totalWeight = nonOther.map { it.weight }.safeMonthlyStatisticsSum()
    if (!totalWeight.isFinite() || totalWeight <= 0.0) return emptyList()
    var assignedShare = 0.0
    // Because any "其他" slice is appended last, it receives the remainder share.
    return nonOther.mapIndexed { index, slice ->
        val share = if (index == nonOther.lastIndex) {
            (1.0 - assignedShare).coerceIn(0.0, 1.0)
        } else {
            (slice.weight / totalWeight).takeIf { it.isFinite() }?.coerceIn(0.0, 1.0) ?: 0.0
        }
        assignedShare += share
        MonthlyStatisticsComposition(slice.name, slice.amount, share)
    }
}

// Largest-remainder rounding so the labels add up to exactly 100%.
internal fun monthlyIncomePiePercentLabels(items: List<MonthlyStatisticsComposition>): List<String> {
    val safeShares = items.map { item ->
        (item.share.takeIf { it.isFinite() }?.coerceAtLeast(0.0) ?: 0.0)
    }
    val shareSum = safeShares.safeMonthlyStatisticsSum()
    // When every share is zero, negative or non-finite, each item gets "0%" and the rounding is
    // skipped.
    if (!shareSum.isFinite() || shareSum <= 0.0) return items.map { "0%" }

    val percentages = safeShares.map { share -> share / shareSum * 100.0 }
    // One decimal is used only if some percentage is at least 0.05 away from a whole number. Thus
    // 25.0 and 75.0 print as "25%" and "75%", while 33.33 forces one-decimal labels for every
    // item.
    val needsOneDecimal = percentages.any { percentage ->
        abs(percentage - round(percentage)) >= 0.05
    }
    val scale = if (needsOneDecimal) 1_000 else 100
    val scaledShares = percentages.map { percentage -> percentage / 100.0 * scale }
    val units = scaledShares.map { share -> floor(share).toInt() }.toMutableList()
    // Flooring can only lose units, and the missing units go to the largest fractional parts
    // first, with ties going to the lower index. For example, three shares of 1/3 give 333 each,
    // and the one missing unit makes the labels "33.4%", "33.3%" and "33.3%".
    val missingUnits = (scale - units.sum()).coerceAtLeast(0)
    val priority = scaledShares.indices.sortedWith(
        compareByDescending<Int> { index -> scaledShares[index] - floor(scaledShares[index]) }
            .thenBy { it },
    )
    // The modulo lets the distribution wrap around if more units are missing than there are items.
    repeat(missingUnits) { offset -> units[priority[offset % priority.size]]++ }

    return units.map { scaledUnits ->
        if (needsOneDecimal) {
            "${scaledUnits / 10}.${scaledUnits % 10}%"
        } else {
            "$scaledUnits%"
        }
    }
}

// Malformed report keys fail with an IllegalArgumentException.
private fun String.toMonthlyStatisticsMonth(): YearMonth =
    try {
        YearMonth.parse(this)
    } catch (exception: DateTimeParseException) {
        throw IllegalArgumentException("Invalid monthly statistics report key: $this", exception)
    }

/**
 * Trimming makes " Foo" and "Foo" the same brand in both the current and historical sets.
 * Comparison stays case-sensitive.
 */
internal fun Deal.normalizedBrand(): String? = brand?.trim()?.takeIf(String::isNotBlank)

// Replaces non-finite or out-of-range inputs before the finance calculation.
internal fun Deal.withFiniteMonthlyFinanceInputs(): Deal = copy(
    amount = amount.sanitizedMonthlyStatisticsMoney(),
    rebateRate = rebateRate.sanitizedMonthlyStatisticsRate(),
    platformCommissionRate = platformCommissionRate.sanitizedMonthlyStatisticsRate(),
    otherCost = otherCost.sanitizedMonthlyStatisticsMoney(),
    generalCostValue = if (generalCostMode == CostMode.Rate.storageValue) {
        // Only in rate mode is the value clamped to the 0–1 range, so 1.5 becomes 1.0 and NaN
        // becomes 0. Otherwise it is treated as money and only negatives and non-finite values are
        // cleared.
        generalCostValue.sanitizedMonthlyStatisticsRate()
    } else {
        generalCostValue.sanitizedMonthlyStatisticsMoney()
    },
    receivedAmountOverride = receivedAmountOverride?.sanitizedMonthlyStatisticsMoney(),
)

/**
 * Only the amount is replaced. Receipts passed here are already finite and positive, so the clamp
 * changes nothing for them.
 */
private fun Receipt.withFiniteAmount(): Receipt = copy(
    amount = amount.sanitizedMonthlyStatisticsMoney(),
)

/**
 * Each selected cost is saturated before summing, and the sum is saturated again, so the result is
 * never negative or infinite.
 */
private fun List<FinanceSnapshot>.sumCost(selector: (FinanceSnapshot) -> Double): Double =
    roundMonthlyStatisticsMoney(
        map { selector(it).saturatedMonthlyStatisticsNonNegative() }
            .safeMonthlyStatisticsSum()
            .saturatedMonthlyStatisticsNonNegative(),
    )

/**
 * Events with non-finite or non-positive amounts are ignored, and group names are used exactly as
 * nameFor returns them. Shares are capped at 1 and are not forced to total 1. Groups are ordered
 * by amount, largest first, with ties broken by name.
 */
private fun List<ReportingReceiptEvent>.toMonthlyStatisticsComposition(
    nameFor: (ReportingReceiptEvent) -> String,
): List<MonthlyStatisticsComposition> {
    val validEvents = filter { event ->
        event.receipt.amount.isFinite() && event.receipt.amount > 0.0
    }
    val totalAmount = validEvents.sumReceiptAmounts()
    if (totalAmount <= 0.0) return emptyList()
    return validEvents
        .groupBy(nameFor)
        .map { (name, events) ->
            val amount = events.sumReceiptAmounts()
            MonthlyStatisticsComposition(
                name = name,
                amount = amount,
                share = amount.monthlyStatisticsRatioOf(totalAmount, capAtOne = true),
            )
        }
        .filter { item -> item.amount > 0.0 }
        .sortedWith(compareByDescending<MonthlyStatisticsComposition> { it.amount }.thenBy { it.name })
}

/**
 * Events are grouped by day of month, and only days with a positive total appear, in ascending
 * order. Days without receipts are absent rather than listed with zero.
 */
private fun List<ReportingReceiptEvent>.toMonthlyStatisticsDailyInflow(): List<MonthlyStatisticsDailyInflow> =
    groupBy { it.receipt.receivedAt.dayOfMonth }
        .map { (day, eventsOfDay) ->
            MonthlyStatisticsDailyInflow(
                day = day,
                amount = eventsOfDay.sumReceiptAmounts(),
            )
        }
        .filter { item -> item.amount > 0.0 }
        .sortedBy(MonthlyStatisticsDailyInflow::day)

/**
 * A negative sum is clamped to 0 before rounding to cents.
 */
private fun List<ReportingReceiptEvent>.sumReceiptAmounts(): Double =
    roundMonthlyStatisticsMoney(
        map { it.receipt.amount }.safeMonthlyStatisticsSum().finiteMonthlyStatisticsNonNegative(),
    )

// Non-finite inputs count as zero and an overflowing total saturates at ±Double.MAX_VALUE.
private fun Iterable<Double>.safeMonthlyStatisticsSum(): Double {
    var total = 0.0
    for (value in this) {
        // Adding two finite values can overflow to infinity. Overflow is reset to the nearest
        // finite bound and summing continues, so later negative values still reduce the total. For
        // example, MAX_VALUE plus MAX_VALUE stays MAX_VALUE.
        total += value.finiteMonthlyStatisticsOrZero()
        if (!total.isFinite()) {
            total = if (total > 0.0) {
                Double.MAX_VALUE
            } else if (total < 0.0) {
                -Double.MAX_VALUE
            } else {
                continue
            }
        }
    }
    return total
}

// Positive infinity saturates to Double.MAX_VALUE; other non-finite or negative values become zero.
private fun Double.saturatedMonthlyStatisticsNonNegative(): Double =
    when {
        this == Double.POSITIVE_INFINITY -> Double.MAX_VALUE
        !isFinite() || this < 0.0 -> 0.0
        else -> this
    }

private fun Double.monthlyStatisticsRatioOf(
    total: Double,
    capAtOne: Boolean = false,
): Double {
    // Invalid parts, or a total that is zero or negative, give 0 instead of a division result. For
    // example, 250 of 1000 gives 0.25, and without the cap 1200 of 1000 gives 1.2.
    if (!isFinite() || this < 0.0 || !total.isFinite() || total <= 0.0) return 0.0
    val ratio = (this / total).takeIf { it.isFinite() } ?: return 0.0
    if (ratio < 0.0) return 0.0
    return if (capAtOne) ratio.coerceAtMost(1.0) else ratio
}

private fun Double.finiteMonthlyStatisticsOrZero(): Double =
    if (isFinite()) this else 0.0

private fun Double.sanitizedMonthlyStatisticsMoney(): Double =
    finiteMonthlyStatisticsOrZero().coerceAtLeast(0.0)

/**
 * Rates are clamped to the 0–1 range, so -0.2 becomes 0 and NaN becomes 0.
 */
private fun Double.sanitizedMonthlyStatisticsRate(): Double =
    finiteMonthlyStatisticsOrZero().coerceIn(0.0, 1.0)

private fun Double.finiteMonthlyStatisticsNonNegative(): Double =
    finiteMonthlyStatisticsOrZero().coerceAtLeast(0.0)

// Rounds to two decimals with ties to even; non-finite input becomes zero.
private fun roundMonthlyStatisticsMoney(value: Double): Double {
    if (!value.isFinite()) return 0.0
    val scaled = value * 100.0
    // For example, 2.375 becomes 237.5, rounds to 238 and returns 2.38, while 2.125 rounds to
    // even, giving 2.12. If scaling by 100 overflows, as with Double.MAX_VALUE, the value is
    // returned unrounded.
    return if (scaled.isFinite()) round(scaled) / 100.0 else value
}
