/*
 * Builds the annual statistics model from one year's report, an optional previous-year report and
 * the full receipt list, then formats parts of it for display. The builder parses the year and
 * uses `asOf` to decide how many months are visible. It keeps the active deals confirmed in those
 * months and turns each into an `AnnualDealFinance` using its project's valid receipts. From these
 * finances and the filtered receipt events it derives totals, averages, costs, monthly trends and
 * category/brand breakdowns. The previous year is cut to the same visible months so each
 * comparison is like for like. The public helpers turn comparisons and ratios into text, and
 * spread pie shares so they total exactly 1 or exactly 1000 tenths.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.ProjectFinance
import com.belretix.selfmediastats.domain.ReportingReceiptEvent
import com.belretix.selfmediastats.domain.YearReport
import com.belretix.selfmediastats.domain.inferredTimelineStage
import com.belretix.selfmediastats.domain.isBarterDeal
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.util.Locale

/**
 * Screen model for one year. Every `AnnualComparison` and `AnnualComparisonSeries` in it carries
 * the same previous-availability flag from the builder. Trend series and breakdown month metrics
 * run oldest to newest over `visibleMonthKeys`, while `months` runs newest first. Amounts are sums
 * of receipts, deal amounts or finance snapshot values over the visible period only.
 */
data class AnnualStatisticsPresentation(
    val year: String,
    val visibleMonthKeys: List<String>,
    val annualReceiptAmount: Double,
    val confirmedOrderReceiptAmount: Double,
    val orderAmount: Double,
    val totalOrderCount: Int,
    val averageMonthlyReceipt: Double,
    val expectedIncome: Double,
    val averageExpectedIncome: Double,
    val nonBarterOrderCount: Int,
    val paidOrderCount: Int,
    val completedOrderCount: Int,
    val fullyPaidOrderCount: Int,
    val rebateCostAmount: Double,
    val commissionCostAmount: Double,
    val otherCostAmount: Double,
    val totalCostAmount: Double,
    val expectedProfitAmount: Double,
    val totalCostRatio: Double,
    val expectedTakeHomeRatio: Double,
    val receiptComparison: AnnualComparison,
    val orderAmountComparison: AnnualComparison,
    val totalOrderCountComparison: AnnualComparison,
    val averageMonthlyReceiptComparison: AnnualComparison,
    val confirmedOrderReceiptComparison: AnnualComparison,
    val expectedIncomeComparison: AnnualComparison,
    val averageExpectedIncomeComparison: AnnualComparison,
    val paidOrderCountComparison: AnnualComparison,
    val receiptTrend: AnnualComparisonSeries,
    val orderCountTrend: AnnualComparisonSeries,
    val averageExpectedIncomeTrend: AnnualComparisonSeries,
    val profitComposition: List<AnnualStatisticsComposition>,
    val platformBreakdown: List<AnnualBusinessBreakdownRow>,
    val brandBreakdown: List<AnnualBusinessBreakdownRow>,
    val months: List<AnnualMonthSummary>,
    val crossBreakdown: StatisticsBusinessCrossBreakdown = StatisticsBusinessCrossBreakdown()
)

/**
 * Upper bound for any percentage shown as text; values above it, or non-finite ones, render as
 * this number followed by a trailing plus sign.
 */
private const val AnnualMaximumDisplayedPercent = 9_999.9

/**
 * One thousand tenths of a percent make 100.0%, so `annualBusinessPercentTenths` always hands out
 * exactly this many units when it has slices.
 */
private const val AnnualPercentTenthsTotal = 1_000

/**
 * `asOf` fixes which months of the year count as visible, and `zoneId` converts each deal's
 * `cooperationAt` into a local year and month. Both are parameters, so the same report gives
 * stable results for a fixed date and zone. A report year that is not four digits makes the call
 * throw before anything else is computed.
 */
fun buildAnnualStatisticsPresentation(
    report: YearReport,
    previousReport: YearReport?,
    receipts: List<Receipt>,
    template: LedgerTemplate,
    asOf: LocalDate = LocalDate.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
): AnnualStatisticsPresentation {
    // `require` throws `IllegalArgumentException` for a year such as "24" or "2024a".
    val selectedYear = report.year.toAnnualStatisticsYear()
    // Example: a 2024 report with asOf 2024-05-10 gives 5 visible months, and a 2023 report gives
    // 12. A 2025 report gives 0, so no deal, receipt or month passes any month filter and all
    // series are empty.
    val visibleMonthCount = when {
        selectedYear < asOf.year -> 12
        selectedYear == asOf.year -> asOf.monthValue
        else -> 0
    }
    // `YearMonth.toString` yields keys like "2024-01", always from January through the last
    // visible month.
    val visibleMonthKeys = (1..visibleMonthCount).map { month ->
        YearMonth.of(selectedYear, month).toString()
    }
    // Deals without `cooperationAt` are dropped by the period filter. `distinctBy` keeps only the
    // first deal per project, so a project is counted once in every count and sum below.
    val selectedDeals = report.summary.confirmationDeals
        .asSequence()
        .filter { it.isActiveAnnualDeal() }
        .filter { it.isInAnnualConfirmationPeriod(selectedYear, visibleMonthCount, zoneId) }
        .distinctBy { it.projectUuid }
        .toList()
    val selectedProjectUuids = selectedDeals.map { it.projectUuid }.toSet()
    // Only non-deleted receipts with finite, positive amounts are kept. This one map feeds both
    // current and previous finances, so previous-year deals also see receipts from the whole list,
    // not from the previous report.
    val validReceiptsByProject = receipts
        .asSequence()
        .filter { it.deletedAt == null && it.amount.isFinite() && it.amount > 0.0 }
        .groupBy { it.projectUuid }
    // Each finance pairs a deal with its finance snapshot, expected income and cumulative
    // receipts; every cost, income and breakdown figure below reads these.
    val selectedFinances = selectedDeals.toAnnualDealFinances(
        receiptsByProject = validReceiptsByProject,
        template = template,
    )
    // Receipt events pass only if they are received in the visible months of this year and their
    // project was confirmed no later than the end of that window.
    val selectedEvents = report.summary.receiptEvents.validAnnualReceiptEvents(
        selectedYear = selectedYear,
        visibleMonthCount = visibleMonthCount,
        zoneId = zoneId,
    )
    // Total of all valid receipts in the window, whether the project was confirmed this year or in
    // an earlier year.
    val selectedActualTotal = selectedEvents.map { it.receipt.amount }.let(::safeAnnualSum)
    // Narrower total: only receipts whose project is among this year's selected deals and was also
    // confirmed this year. Money received now for projects confirmed last year is excluded here
    // but included in `selectedActualTotal`.
    val sameYearConfirmedTotal =
        selectedEvents
            .filter { event ->
                event.project.projectUuid in selectedProjectUuids &&
                    event.project.confirmationYear(zoneId) == selectedYear
            }
            .map { event -> event.receipt.amount }
            .let(::safeAnnualSum)
    // The filter has already fixed the year of `receivedAt`, so grouping by month value alone is
    // enough.
    val selectedActualByMonth = selectedEvents
        .groupBy { it.receipt.receivedAt.monthValue }
    val previousYear = selectedYear - 1
    // The previous report is used only if its year parses to exactly one less than the selected
    // year. Otherwise every previous figure below is empty or zero and `hasPreviousData` is false.
    val comparablePreviousReport = previousReport?.takeIf { it.year.toIntOrNull() == previousYear }
    val hasPreviousData = comparablePreviousReport != null
    val previousDeals = comparablePreviousReport?.summary?.confirmationDeals.orEmpty()
    // The previous year is cut to the same number of months. In May 2024 only January to May 2023
    // are compared, not all of 2023.
    val comparablePreviousDeals = previousDeals
        .asSequence()
        .filter { it.isActiveAnnualDeal() }
        .filter { it.isInAnnualConfirmationPeriod(previousYear, visibleMonthCount, zoneId) }
        .distinctBy { it.projectUuid }
        .toList()
    val previousFinances = comparablePreviousDeals.toAnnualDealFinances(
        receiptsByProject = validReceiptsByProject,
        template = template,
    )
    val previousEvents = comparablePreviousReport?.summary?.receiptEvents
        ?.validAnnualReceiptEvents(
            selectedYear = previousYear,
            visibleMonthCount = visibleMonthCount,
            zoneId = zoneId,
        ).orEmpty()
    val previousActualByMonth = previousEvents
        .groupBy { it.receipt.receivedAt.monthValue }
    // Monthly receipt sums for both years, aligned index by index with `visibleMonthKeys`; months
    // without receipts are 0.0.
    val actualTrend = AnnualComparisonSeries(
        monthKeys = visibleMonthKeys,
        current = (1..visibleMonthCount).map { month ->
            selectedActualByMonth[month].orEmpty().map { it.receipt.amount }.let(::safeAnnualSum)
        },
        previous = (1..visibleMonthCount).map { month ->
            previousActualByMonth[month].orEmpty().map { it.receipt.amount }.let(::safeAnnualSum)
        },
        previousAvailable = hasPreviousData,
    )
    // Deal counts keyed by local confirmation month. Deals lacking `cooperationAt` were already
    // filtered out, so the null key never actually gets counted.
    val selectedDealsByMonth = selectedDeals
        .groupingBy { it.cooperationAt?.atZone(zoneId)?.monthValue }
        .eachCount()
    val previousDealsByMonth = comparablePreviousDeals
        .groupingBy { it.cooperationAt?.atZone(zoneId)?.monthValue }
        .eachCount()
    val selectedFinancesByMonth =
        selectedFinances.groupBy { it.deal.cooperationAt?.atZone(zoneId)?.monthValue }
    val previousFinancesByMonth =
        previousFinances.groupBy { it.deal.cooperationAt?.atZone(zoneId)?.monthValue }
    // `downTo` lists the newest visible month first, unlike the trend series, which run from
    // January upward.
    val monthSummaries = (visibleMonthCount downTo 1).map { month ->
        AnnualMonthSummary(
            monthKey = YearMonth.of(selectedYear, month).toString(),
            receiptAmount =
                selectedActualByMonth[month].orEmpty().map { it.receipt.amount }
                    .let(::safeAnnualSum),
            confirmedOrderCount = selectedDealsByMonth[month] ?: 0,
        )
    }
    // Sums expected income across all selected finances, barter deals included.
    val selectedTotalReceivable =
        selectedFinances.map { it.expectedIncome }.let(::safeAnnualSum)
    val selectedMonetaryCount = selectedFinances.count { !it.deal.isBarterDeal() }
    // The numerator includes every deal while the divisor counts only non-barter deals. Example:
    // expected incomes 1000, 2000 and a barter deal at 0 give 3000 / 2 = 1500.
    val selectedAverageReceivable = if (selectedMonetaryCount > 0) {
        (selectedTotalReceivable / selectedMonetaryCount).finiteAnnualNonNegative()
    } else {
        0.0
    }
    // Counts deals whose expected income is above zero; receipts do not enter this count.
    val selectedCollectedCount = selectedFinances.count { it.expectedIncome > 0.0 }
    // Averages over visible months, including months with nothing received. Example: 6000 received
    // across 3 visible months gives 2000.
    val selectedAverageActual = if (visibleMonthCount > 0) {
        (selectedActualTotal / visibleMonthCount).finiteAnnualNonNegative()
    } else {
        0.0
    }
    val previousProjectUuids = comparablePreviousDeals.map { it.projectUuid }.toSet()
    val previousTotal = previousEvents.map { it.receipt.amount }.let(::safeAnnualSum)
    // Previous-year counterpart of `sameYearConfirmedTotal`, using the previous year's selected
    // projects and confirmation year.
    val previousSameYearConfirmedTotal = previousEvents
        .filter { event ->
            event.project.projectUuid in previousProjectUuids &&
                event.project.confirmationYear(zoneId) == previousYear
        }
        .map { event -> event.receipt.amount }
        .let(::safeAnnualSum)
    // Raw `amount` of each comparable previous deal, compared against the same sum for the current
    // year in `orderAmountComparison`.
    val previousCreatedPlanAmountTotal = comparablePreviousDeals.map { it.amount }
        .let(::safeAnnualSum)
    val previousTotalReceivable =
        previousFinances.map { it.expectedIncome }.let(::safeAnnualSum)
    val previousMonetaryCount = previousFinances.count { !it.deal.isBarterDeal() }
    val previousAverageReceivable = if (previousMonetaryCount > 0) {
        (previousTotalReceivable / previousMonetaryCount).finiteAnnualNonNegative()
    } else {
        0.0
    }
    val previousCollectedCount = previousFinances.count { it.expectedIncome > 0.0 }
    val previousAverageActual = if (visibleMonthCount > 0) {
        (previousTotal / visibleMonthCount).finiteAnnualNonNegative()
    } else {
        0.0
    }

    // Cost totals use the saturating sum: an infinite snapshot value becomes `Double.MAX_VALUE`,
    // and NaN or negative values count as 0.
    val rebateCostTotal = safeAnnualComputedSum(selectedFinances.map { it.snapshot.rebateAmount })
    val commissionCostTotal = safeAnnualComputedSum(
        selectedFinances.map { it.snapshot.commissionAmount },
    )
    val otherCostTotal = safeAnnualComputedSum(selectedFinances.map { it.snapshot.otherCostAmount })
    // The three cost totals are added with the same saturation, so `outflowTotal` stays finite.
    val outflowTotal = safeAnnualComputedSum(
        listOf(rebateCostTotal, commissionCostTotal, otherCostTotal),
    )
    // Profit never goes below zero. Example: income 10000 with costs 3000 gives 7000, and costs of
    // 12000 give 0.
    val expectedProfit = if (outflowTotal >= selectedTotalReceivable) {
        0.0
    } else {
        (selectedTotalReceivable - outflowTotal).finiteAnnualNonNegative()
    }
    // Monthly order counts as doubles so they fit the same series type as the money trends.
    val planTrend = AnnualComparisonSeries(
        monthKeys = visibleMonthKeys,
        current = (1..visibleMonthCount).map { month ->
            (selectedDealsByMonth[month] ?: 0).toDouble()
        },
        previous = (1..visibleMonthCount).map { month ->
            (previousDealsByMonth[month] ?: 0).toDouble()
        },
        previousAvailable = hasPreviousData,
    )
    // Each month's value is that month's total expected income divided by its non-barter deal
    // count, or 0 if the month has none.
    val averageReceivableTrend = AnnualComparisonSeries(
        monthKeys = visibleMonthKeys,
        current = (1..visibleMonthCount).map { month ->
            selectedFinancesByMonth[month].orEmpty().averageAnnualExpectedIncome()
        },
        previous = (1..visibleMonthCount).map { month ->
            previousFinancesByMonth[month].orEmpty().averageAnnualExpectedIncome()
        },
        previousAvailable = hasPreviousData,
    )
    // The label comes from the report's category name for the deal's primary category id, then the
    // trimmed publish channel, then the placeholder label, skipping any blank candidate.
    val primaryCategoryName = { finance: AnnualDealFinance ->
        val categoryName = finance.deal.primaryCategoryId
            ?.let(report.summary.primaryCategoryNames::get)
            ?.trim()
        val channelName = finance.deal.publishChannel?.trim()
        when {
            !categoryName.isNullOrBlank() -> categoryName
            !channelName.isNullOrBlank() -> channelName
            else -> "未填写"
        }
    }
    // Same fallback order, but category ids are looked up in the previous report's name map. A
    // missing previous report therefore sends previous deals to the channel or the placeholder.
    val previousPrimaryCategoryName = { finance: AnnualDealFinance ->
        val categoryName = finance.deal.primaryCategoryId
            ?.let { comparablePreviousReport?.summary?.primaryCategoryNames.orEmpty()[it] }
            ?.trim()
        val channelName = finance.deal.publishChannel?.trim()
        when {
            !categoryName.isNullOrBlank() -> categoryName
            !channelName.isNullOrBlank() -> channelName
            else -> "未填写"
        }
    }
    // Brand labels need no report map, so one lambda serves both years.
    val brandName = { finance: AnnualDealFinance -> finance.deal.normalizedAnnualBrand() }
    // Rows are keyed by the normalized category label. Previous-year items match only when their
    // label is identical, so a renamed category has no previous data.
    val categoryBreakdown = selectedFinances.buildAnnualBusinessBreakdown(
        previousFinances = previousFinances,
        visibleMonthKeys = visibleMonthKeys,
        currentNameFor = primaryCategoryName,
        previousNameFor = previousPrimaryCategoryName,
        zoneId = zoneId,
    )
    val brandBreakdown = selectedFinances.buildAnnualBusinessBreakdown(
        previousFinances = previousFinances,
        visibleMonthKeys = visibleMonthKeys,
        currentNameFor = brandName,
        previousNameFor = brandName,
        zoneId = zoneId,
    )
    // Nested breakdowns: brands within each category and categories within each brand, each with
    // its own previous-year match.
    val categoryBrandBreakdown = selectedFinances.buildAnnualBusinessCrossBreakdown(
        previousFinances = previousFinances,
        visibleMonthKeys = visibleMonthKeys,
        currentPrimaryNameFor = primaryCategoryName,
        previousPrimaryNameFor = previousPrimaryCategoryName,
        brandNameFor = brandName,
        zoneId = zoneId,
    )

    // `orderAmount` and `orderAmountComparison` both sum the raw deal amounts again.
    // `completedOrderCount` uses each deal's inferred stage in `zoneId`, and `fullyPaidOrderCount`
    // requires positive expected income fully covered by cumulative receipts.
    return AnnualStatisticsPresentation(
        year = report.year,
        visibleMonthKeys = visibleMonthKeys,
        annualReceiptAmount = selectedActualTotal,
        confirmedOrderReceiptAmount = sameYearConfirmedTotal,
        orderAmount = selectedDeals.map { it.amount }.let(::safeAnnualSum),
        totalOrderCount = selectedDeals.size,
        averageMonthlyReceipt = selectedAverageActual,
        expectedIncome = selectedTotalReceivable,
        averageExpectedIncome = selectedAverageReceivable,
        nonBarterOrderCount = selectedMonetaryCount,
        paidOrderCount = selectedCollectedCount,
        completedOrderCount = selectedDeals.count { deal ->
            deal.inferredTimelineStage(zoneId = zoneId) in AnnualCompletedStages
        },
        fullyPaidOrderCount = selectedFinances.count { finance ->
            finance.expectedIncome > 0.0 &&
                finance.cumulativeReceipt >=
                finance.expectedIncome
        },
        rebateCostAmount = rebateCostTotal,
        commissionCostAmount = commissionCostTotal,
        otherCostAmount = otherCostTotal,
        totalCostAmount = outflowTotal,
        expectedProfitAmount = expectedProfit,
        totalCostRatio = annualRatioOf(outflowTotal, selectedTotalReceivable),
        expectedTakeHomeRatio = annualRatioOf(expectedProfit, selectedTotalReceivable),
        receiptComparison = AnnualComparison(
            selectedActualTotal,
            previousTotal,
            hasPreviousData,
        ),
        confirmedOrderReceiptComparison = AnnualComparison(
            sameYearConfirmedTotal,
            previousSameYearConfirmedTotal,
            hasPreviousData,
        ),
        orderAmountComparison = AnnualComparison(
            selectedDeals.map { it.amount }.let(::safeAnnualSum),
            previousCreatedPlanAmountTotal,
            hasPreviousData,
        ),
        totalOrderCountComparison = AnnualComparison(
            selectedDeals.size.toDouble(),
            comparablePreviousDeals.size.toDouble(),
            hasPreviousData,
        ),
        averageMonthlyReceiptComparison = AnnualComparison(
            selectedAverageActual,
            previousAverageActual,
            hasPreviousData,
        ),
        expectedIncomeComparison = AnnualComparison(
            selectedTotalReceivable,
            previousTotalReceivable,
            hasPreviousData,
        ),
        averageExpectedIncomeComparison = AnnualComparison(
            selectedAverageReceivable,
            previousAverageReceivable,
            hasPreviousData,
        ),
        paidOrderCountComparison = AnnualComparison(
            selectedCollectedCount.toDouble(),
            previousCollectedCount.toDouble(),
            hasPreviousData,
        ),
        receiptTrend = actualTrend,
        orderCountTrend = planTrend,
        averageExpectedIncomeTrend = averageReceivableTrend,
        profitComposition = annualProfitComposition(
            expectedProfit = expectedProfit,
            rebateCost = rebateCostTotal,
            commissionCost = commissionCostTotal,
            otherCost = otherCostTotal,
        ),
        platformBreakdown = categoryBreakdown,
        brandBreakdown = brandBreakdown,
        months = monthSummaries,
        crossBreakdown = categoryBrandBreakdown,
    )
}

/**
 * Turns a comparison into a label. Non-finite or negative inputs are treated as 0 before
 * comparing.
 */
fun annualComparisonText(comparison: AnnualComparison): String {
    // Without comparable previous data, the fixed no-data label is returned.
    if (!comparison.previousAvailable) return "暂无去年数据"
    val current = comparison.current.finiteAnnualNonNegative()
    val previous = comparison.previous.finiteAnnualNonNegative()
    // A zero previous value cannot be divided by, so the result is "new" when the current value is
    // positive and "flat" when both are zero.
    if (previous <= 0.0) return if (current > 0.0) "较上年 新增" else "较上年 持平"

    // Example: current 120 and previous 100 give (1.2 - 1) × 100 = 20.0.
    val rawPercent = ((current / previous) - 1.0) * 100.0
    // Growth above the cap is shown as the capped number with a trailing plus; large falls cannot
    // go below -100, so they need no cap.
    if (!rawPercent.isFinite() || rawPercent > AnnualMaximumDisplayedPercent) {
        return "较上年 +${AnnualMaximumDisplayedPercent.toBigDecimal().toPlainString()}%+"
    }
    // Rounds to one decimal with `Math.rint`, which rounds exact halves to even. Example: 12.345
    // becomes 123.45, then 123, then 12.3.
    val percent = (Math.rint(rawPercent * 10.0) / 10.0)
    // Whole results drop the decimal, so 20.0 prints "20" while 12.3 prints "12.3".
    val text = if (kotlin.math.abs(percent - Math.rint(percent)) < 0.000001) {
        String.format(Locale.US, "%.0f", percent)
    } else {
        String.format(Locale.US, "%.1f", percent)
    }
    // Negative values already carry a minus from formatting, and zero gets no sign.
    val sign = if (percent > 0.0) "+" else ""
    return "较上年 $sign$text%"
}

/**
 * Takes a fraction, not a percentage. Example: 0.256 gives "25.6%". NaN or negative input gives
 * "0.0%", and anything above the cap gives the capped text.
 */
fun annualRatio(value: Double): String {
    val percentageValue = value.finiteAnnualNonNegative() * 100.0
    if (!percentageValue.isFinite() || percentageValue > AnnualMaximumDisplayedPercent) {
        return "${AnnualMaximumDisplayedPercent.toBigDecimal().toPlainString()}%+"
    }
    return String.format(Locale.US, "%.1f%%", percentageValue)
}

fun annualBusinessRows(
    rows: List<AnnualBusinessBreakdownRow>,
    mode: AnnualBusinessMode,
): List<AnnualBusinessBreakdownRow> =
    statisticsBusinessRows(rows = rows, sort = mode.toDirectorySort())

/**
 * Builds up to `maxNamedItems` named slices plus one combined slice, with shares that add up to 1.
 */
fun annualBusinessPieSlices(
    rows: List<AnnualBusinessBreakdownRow>,
    mode: AnnualBusinessMode,
    maxNamedItems: Int = 5,
): List<AnnualBusinessPieSlice> {
    // Zero or negative limits yield no slices rather than only an "other" slice.
    if (maxNamedItems <= 0) return emptyList()
    // Rows whose chosen metric is zero, negative or non-finite are dropped. Blank names become the
    // placeholder label, so such rows merge into one slice.
    val values = rows
        .mapNotNull { row ->
            val metricValue = when (mode) {
                AnnualBusinessMode.Income -> row.expectedIncome
                AnnualBusinessMode.Orders -> row.orderCount.toDouble()
            }
            if (metricValue.isFinite() && metricValue > 0.0) {
                row.name.trim().ifBlank { "未填写" } to metricValue
            } else {
                null
            }
        }
    // With no remaining rows, there is no pie.
    val maximum = values.maxOfOrNull { (_, metricValue) -> metricValue } ?: return emptyList()
    if (maximum <= 0.0) return emptyList()
    // Each value is divided by the largest one before summing. This keeps every weight in (0, 1],
    // so weight sums stay finite even when raw amounts are near the Double range. Rows sharing a
    // name are merged.
    val weighted = values
        .groupBy { (name, _) -> name }
        .map { (name, items) ->
            WeightedAnnualBusinessSlice(
                name = name,
                amount = items.map { (_, metricValue) -> metricValue }.let(::safeAnnualSum),
                weight = items.map { (_, metricValue) -> metricValue / maximum }
                    .let(::safeAnnualSum),
            )
        }
    // Input rows already named with the "other" label are not ranked. They are folded into the
    // combined remainder slice.
    val otherSlices = weighted.filter { it.name == AnnualOtherName }
    val ranked = weighted
        .filter { it.name != AnnualOtherName }
        .sortedWith(compareByDescending<WeightedAnnualBusinessSlice> { it.weight }.thenBy { it.name })
    // Example: 7 named slices with a limit of 5 give the 5 heaviest, plus one "other" slice
    // holding the last 2.
    val visible = ranked.take(maxNamedItems)
    val hidden = ranked.drop(maxNamedItems) + otherSlices
    val combined = buildList {
        addAll(visible)
        if (hidden.isNotEmpty()) {
            add(
                WeightedAnnualBusinessSlice(
                    name = AnnualOtherName,
                    amount = hidden.map { it.amount }.let(::safeAnnualSum),
                    weight = hidden.map { it.weight }.let(::safeAnnualSum),
                ),
            )
        }
    }
    val totalWeight = combined.map { it.weight }.let(::safeAnnualSum)
    if (totalWeight <= 0.0) return emptyList()
    var accumulated = 0.0
    // Every slice but the last gets weight / total. The last gets 1 minus what came before, so
    // shares sum to exactly 1 despite float rounding. Example: weights 1, 0.5, 0.5 give 0.5, 0.25,
    // 0.25.
    return combined.mapIndexed { index, slice ->
        val value = if (index == combined.lastIndex) {
            (1.0 - accumulated).coerceIn(0.0, 1.0)
        } else {
            (slice.weight / totalWeight).finiteAnnualNonNegative().coerceIn(0.0, 1.0)
        }
        accumulated += value
        AnnualBusinessPieSlice(
            name = slice.name,
            amount = slice.amount,
            share = value,
        )
    }
}

/**
 * Converts shares into integer tenths of a percent that add up to 1000 using the largest-remainder
 * method. Example: three shares of 1/3 scale to 333.33 each, floor to 999 in total, and the one
 * spare unit goes to index 0, giving 334, 333, 333.
 */
fun annualBusinessPercentTenths(slices: List<AnnualBusinessPieSlice>): List<Int> {
    if (slices.isEmpty()) return emptyList()
    val scaled = slices.map { slice ->
        val finite = if (slice.share.isFinite()) slice.share.coerceIn(0.0, 1.0) else 0.0
        finite * AnnualPercentTenthsTotal
    }
    val floors = scaled.map { Math.floor(it).toInt() }.toMutableList()
    // If the shares sum to more than 1, the floors can exceed 1000; the remainder then stays 0 and
    // nothing is taken back.
    var remainder = (AnnualPercentTenthsTotal - floors.sum()).coerceAtLeast(0)
    // Hand out the rounding remainder to the largest fractional parts first.
    val fractions = scaled.indices
        .sortedWith(
            compareByDescending<Int> { index ->
                scaled[index] - Math.floor(scaled[index])
            }.thenBy { it },
        )
    var cursor = 0
    while (remainder > 0 && fractions.isNotEmpty()) {
        // The modulo wraps around when more units are left than slices. All-zero shares, for
        // example, spread 1000 units round-robin from index 0.
        floors[fractions[cursor % fractions.size]] += 1
        remainder -= 1
        cursor += 1
    }
    return floors
}

/**
 * Accepts only exactly four ASCII or other Unicode digits and throws otherwise.
 */
private fun String.toAnnualStatisticsYear(): Int {
    require(length == 4 && all(Char::isDigit)) {
        "Invalid annual report year: $this"
    }
    return toInt()
}

/**
 * A deal counts only if it is neither trashed nor deleted; receipt events apply this to their
 * project as well.
 */
internal fun Deal.isActiveAnnualDeal(): Boolean =
    trashedAt == null && deletedAt == null

/**
 * True only when the deal's local confirmation time falls in `year` at or before the last visible
 * month. Deals without `cooperationAt` never match.
 */
private fun Deal.isInAnnualConfirmationPeriod(
    year: Int,
    visibleMonthCount: Int,
    zoneId: ZoneId,
): Boolean {
    val confirmationTime = cooperationAt?.atZone(zoneId) ?: return false
    return confirmationTime.year == year && confirmationTime.monthValue <= visibleMonthCount
}

/**
 * Null when the deal has no `cooperationAt`, so comparing it with a year is always false.
 */
private fun Deal.confirmationYear(zoneId: ZoneId): Int? =
    cooperationAt?.atZone(zoneId)?.year

/**
 * Receipt amounts are clamped to finite, non-negative values before the finance calculation.
 * `cumulativeReceipt` sums the receipts as given, which the caller has already limited to finite
 * positive amounts.
 */
private fun List<Deal>.toAnnualDealFinances(
    receiptsByProject: Map<String, List<Receipt>>,
    template: LedgerTemplate,
): List<AnnualDealFinance> = map { deal ->
    val receipts = receiptsByProject[deal.projectUuid].orEmpty()
    val financeDeal = deal.withFiniteMonthlyFinanceInputs()
    val finiteReceipts = receipts.map { receipt ->
        receipt.copy(amount = receipt.amount.finiteAnnualNonNegative())
    }
    val snapshot = ProjectFinance.calculate(financeDeal, template, finiteReceipts)
    AnnualDealFinance(
        deal = deal,
        snapshot = snapshot,
        expectedIncome = monthlyExpectedIncome(deal, snapshot),
        cumulativeReceipt = safeAnnualSum(receipts.map { it.amount }),
    )
}

/**
 * Same average rule as the builder: expected income from all deals divided by the non-barter
 * count, or 0 when there are none.
 */
private fun List<AnnualDealFinance>.averageAnnualExpectedIncome(): Double {
    val monetaryCount = count { !it.deal.isBarterDeal() }
    if (monetaryCount <= 0) return 0.0
    return (safeAnnualSum(map { it.expectedIncome }) / monetaryCount).finiteAnnualNonNegative()
}

/**
 * Groups current finances by normalized label into rows sorted in income mode. Labels present only
 * in the previous year produce no row.
 */
private fun List<AnnualDealFinance>.buildAnnualBusinessBreakdown(
    previousFinances: List<AnnualDealFinance>,
    visibleMonthKeys: List<String>,
    currentNameFor: (AnnualDealFinance) -> String,
    previousNameFor: (AnnualDealFinance) -> String,
    zoneId: ZoneId,
): List<AnnualBusinessBreakdownRow> {
    val currentByName = groupBy { finance ->
        currentNameFor(finance).normalizedAnnualName()
    }
    val previousByName = previousFinances.groupBy { finance ->
        previousNameFor(finance).normalizedAnnualName()
    }
    // Each row's month metrics reuse the whole group and filter it by month, so a deal appears in
    // exactly one month column.
    val rows = currentByName.map { (name, currentItems) ->
        val previousItems = previousByName[name].orEmpty()
        val totalReceivable =
            safeAnnualSum(currentItems.map { it.expectedIncome })
        val monetaryCount = currentItems.count { !it.deal.isBarterDeal() }
        val averageReceivable = if (monetaryCount > 0) {
            (totalReceivable / monetaryCount).finiteAnnualNonNegative()
        } else {
            0.0
        }
        AnnualBusinessBreakdownRow(
            name = name,
            expectedIncome = totalReceivable,
            orderCount = currentItems.size,
            nonBarterOrderCount = monetaryCount,
            averageUnitPrice = averageReceivable,
            currentMonths = visibleMonthKeys.mapIndexed { index, monthKey ->
                monthBusinessMetric(
                    financesInMonth = currentItems,
                    monthKey = monthKey,
                    month = index + 1,
                    zoneId = zoneId,
                )
            },
            previousMonths = visibleMonthKeys.mapIndexed { index, monthKey ->
                monthBusinessMetric(
                    financesInMonth = previousItems,
                    monthKey = monthKey,
                    month = index + 1,
                    zoneId = zoneId,
                )
            },
        )
    }
    return annualBusinessRows(rows, AnnualBusinessMode.Income)
}

private fun List<AnnualDealFinance>.buildAnnualBusinessCrossBreakdown(
    previousFinances: List<AnnualDealFinance>,
    visibleMonthKeys: List<String>,
    currentPrimaryNameFor: (AnnualDealFinance) -> String,
    previousPrimaryNameFor: (AnnualDealFinance) -> String,
    brandNameFor: (AnnualDealFinance) -> String,
    zoneId: ZoneId,
): StatisticsBusinessCrossBreakdown {
    // Previous finances are pre-grouped by label so each nested breakdown compares only against
    // previous deals sharing the outer label.
    val previousByPrimary = previousFinances.groupBy { previousPrimaryNameFor(it).normalizedAnnualName() }
    val previousByBrand = previousFinances.groupBy { brandNameFor(it).normalizedAnnualName() }
    // Each current category gets its own brand breakdown, built from that category's deals only.
    val primaryBreakdowns = groupBy { currentPrimaryNameFor(it).normalizedAnnualName() }
        .mapValues { (name, items) ->
            items.buildAnnualBusinessBreakdown(
                previousFinances = previousByPrimary[name].orEmpty(),
                visibleMonthKeys = visibleMonthKeys,
                currentNameFor = brandNameFor,
                previousNameFor = brandNameFor,
                zoneId = zoneId,
            )
        }
    // The reverse direction: each brand gets a category breakdown, matched against previous deals
    // of the same brand.
    val brandBreakdowns = groupBy { brandNameFor(it).normalizedAnnualName() }
        .mapValues { (name, items) ->
            items.buildAnnualBusinessBreakdown(
                previousFinances = previousByBrand[name].orEmpty(),
                visibleMonthKeys = visibleMonthKeys,
                currentNameFor = currentPrimaryNameFor,
                previousNameFor = previousPrimaryNameFor,
                zoneId = zoneId,
            )
        }
    return StatisticsBusinessCrossBreakdown(
        primaryBreakdowns,
        brandBreakdowns,
    )
}

/**
 * `month` must match the position of `monthKey`. This holds because the keys always start in
 * January, so index + 1 is the month number.
 */
private fun monthBusinessMetric(
    financesInMonth: List<AnnualDealFinance>,
    monthKey: String,
    month: Int,
    zoneId: ZoneId,
): AnnualBusinessMonthMetric {
    val monthItems = financesInMonth.filter { finance ->
        finance.deal.cooperationAt?.atZone(zoneId)?.monthValue == month
    }
    val totalReceivable =
        safeAnnualSum(monthItems.map { it.expectedIncome })
    val monetaryCount = monthItems.count { !it.deal.isBarterDeal() }
    return AnnualBusinessMonthMetric(
        monthKey = monthKey,
        expectedIncome = totalReceivable,
        orderCount = monthItems.size,
        nonBarterOrderCount = monetaryCount,
        averageUnitPrice = if (monetaryCount > 0) {
            (totalReceivable / monetaryCount).finiteAnnualNonNegative()
        } else {
            0.0
        },
    )
}

/**
 * Trims the name and replaces an empty result with the placeholder, so labels differing only in
 * surrounding spaces merge.
 */
private fun String.normalizedAnnualName(): String = trim().ifBlank { "未填写" }

/**
 * A null brand becomes the placeholder label.
 */
private fun Deal.normalizedAnnualBrand(): String = brand.orEmpty().normalizedAnnualName()

/**
 * The four parts always keep this order; the last one, other costs, absorbs rounding so the shares
 * sum to 1. Example: profit 7000, rebate 2000, commission 1000, other 0 give 0.7, 0.2, 0.1 and
 * about 0.
 */
fun annualProfitComposition(
    expectedProfit: Double,
    rebateCost: Double,
    commissionCost: Double,
    otherCost: Double,
): List<AnnualStatisticsComposition> {
    val safeValues = listOf(
        "预计利润" to expectedProfit.finiteAnnualNonNegative(),
        "返点" to rebateCost.finiteAnnualNonNegative(),
        "平台抽佣" to commissionCost.finiteAnnualNonNegative(),
        "其他成本" to otherCost.finiteAnnualNonNegative(),
    )
    // Values are scaled by the largest part before summing so the ratio total stays finite; if
    // every part is zero, there is no composition.
    val maximum = safeValues.maxOfOrNull { (_, value) -> value } ?: return emptyList()
    if (maximum <= 0.0) return emptyList()
    val ratios = safeValues.map { (_, value) -> value / maximum }
    val totalRatio = ratios.let(::safeAnnualSum)
    if (totalRatio <= 0.0) return emptyList()
    var accumulated = 0.0
    return safeValues.mapIndexed { index, (label, value) ->
        val ratio = if (index == safeValues.lastIndex) {
            (1.0 - accumulated).coerceIn(0.0, 1.0)
        } else {
            (ratios[index] / totalRatio).finiteAnnualNonNegative().coerceIn(0.0, 1.0)
        }
        accumulated += ratio
        AnnualStatisticsComposition(
            name = label,
            amount = value,
            share = ratio,
        )
    }
}

/**
 * Returns value / total, or 0 when the total is zero, negative or non-finite. Example: costs 3000
 * over income 10000 give 0.3.
 */
private fun annualRatioOf(value: Double, total: Double): Double {
    if (!total.isFinite() || total <= 0.0) return 0.0
    val ratio = value.finiteAnnualNonNegative() / total
    return if (ratio.isFinite()) ratio.coerceAtLeast(0.0) else 0.0
}

/**
 * Keeps a receipt event only if project and receipt are live, the amount is finite and positive,
 * and the receipt falls in the visible months of `selectedYear`.
 */
private fun List<ReportingReceiptEvent>.validAnnualReceiptEvents(
    selectedYear: Int,
    visibleMonthCount: Int,
    zoneId: ZoneId,
): List<ReportingReceiptEvent> = filter { event ->
    val receipt = event.receipt
    if (!event.project.isActiveAnnualDeal() || receipt.deletedAt != null ||
        receipt.receivedAt.year != selectedYear ||
        receipt.receivedAt.monthValue > visibleMonthCount ||
        !receipt.amount.isFinite() || receipt.amount <= 0.0
    ) return@filter false
    val confirmationTime = event.project.cooperationAt?.atZone(zoneId) ?: return@filter false
    // The project must be confirmed in an earlier year or within this year's visible months.
    // Example: for 2024 with 5 visible months, a project confirmed in 2023 with a March 2024
    // receipt counts, but one confirmed in July 2024 does not.
    confirmationTime.year < selectedYear ||
        (
            confirmationTime.year == selectedYear &&
                confirmationTime.monthValue <= visibleMonthCount
            )
}

private fun safeAnnualSum(values: Iterable<Double>): Double =
    safeStatisticsBusinessSum(values)

/**
 * Adds values without overflowing to infinity: once the next value would pass `Double.MAX_VALUE`,
 * the sum stays at `Double.MAX_VALUE`. Example: MAX_VALUE plus 1.0 stays MAX_VALUE.
 */
private fun safeAnnualComputedSum(values: Iterable<Double>): Double {
    var sum = 0.0
    for (value in values) {
        val safeValue = value.saturatedAnnualNonNegative()
        sum = if (safeValue > Double.MAX_VALUE - sum) Double.MAX_VALUE else sum + safeValue
    }
    return sum.saturatedAnnualNonNegative()
}

/**
 * NaN and both infinities become 0, and negatives are raised to 0.
 */
private fun Double.finiteAnnualNonNegative(): Double =
    if (isFinite()) coerceAtLeast(0.0) else 0.0

/**
 * Unlike `finiteAnnualNonNegative`, positive infinity maps to `Double.MAX_VALUE` instead of 0, so
 * an overflowed cost still shows as large.
 */
private fun Double.saturatedAnnualNonNegative(): Double = when {
    this == Double.POSITIVE_INFINITY -> Double.MAX_VALUE
    !isFinite() || this < 0.0 -> 0.0
    else -> this
}

/**
 * Label of the combined pie slice; input rows already carrying this name are merged into that
 * slice.
 */
private const val AnnualOtherName = "其他"

/**
 * `weight` is the value scaled by the largest row value and is used only for ranking and shares,
 * while `amount` keeps the unscaled sum for display.
 */
private data class WeightedAnnualBusinessSlice(
    val name: String,
    val amount: Double,
    val weight: Double,
)

/**
 * Deals whose inferred timeline stage is in this set count toward `completedOrderCount`.
 */
private val AnnualCompletedStages = setOf(
    ProjectStage.ExecutionCompleted,
    ProjectStage.Payment,
    ProjectStage.Archived,
)
