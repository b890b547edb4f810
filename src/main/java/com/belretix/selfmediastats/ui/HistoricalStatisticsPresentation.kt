/*
 * Builds a multi-year statistics view by running the annual statistics builder once per eligible
 * report year and folding the per-year results into totals, averages, ratios, trend series and
 * platform and brand breakdowns. The main builder first picks eligible years and builds each
 * year's annual presentation, passing it the previous year's report. It computes each year's
 * receipts separately from the report's receipt events and drops years with neither receipts nor
 * orders. Every figure passes through local helpers that turn non-finite or negative values into
 * zero and cap counts at Int.MAX_VALUE. Business rows are regrouped across years by name, reusing
 * the annual row shape with year keys in the slots used for month keys.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.ReportingReceiptEvent
import com.belretix.selfmediastats.domain.YearReport
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/**
 * Aggregated multi-year values. The years list runs newest first, while yearKeys and every trend
 * series run oldest first.
 */
data class HistoricalStatisticsPresentation(
    val yearKeys: List<String>,
    val dataYearCount: Int,
    val totalReceiptAmount: Double,
    val orderAmount: Double,
    val totalOrderCount: Int,
    val averageAnnualReceipt: Double,
    val totalExpectedIncome: Double,
    val averageExpectedIncome: Double,
    val nonBarterOrderCount: Int,
    val rebateCostAmount: Double,
    val commissionCostAmount: Double,
    val otherCostAmount: Double,
    val totalCostAmount: Double,
    val expectedProfitAmount: Double,
    val totalCostRatio: Double,
    val expectedTakeHomeRatio: Double,
    val receiptTrend: AnnualComparisonSeries,
    val orderCountTrend: AnnualComparisonSeries,
    val averageExpectedIncomeTrend: AnnualComparisonSeries,
    val profitTrend: AnnualComparisonSeries,
    val profitRateTrend: AnnualComparisonSeries,
    val profitComposition: List<AnnualStatisticsComposition>,
    val platformBreakdown: List<AnnualBusinessBreakdownRow>,
    val brandBreakdown: List<AnnualBusinessBreakdownRow>,
    val years: List<HistoricalYearSummary>,
    val crossBreakdown: StatisticsBusinessCrossBreakdown = StatisticsBusinessCrossBreakdown(),
)

/**
 * asOf limits which report years are eligible and which receipt months count toward a year; zoneId
 * is only forwarded to the annual builder.
 */
internal fun buildHistoricalStatisticsPresentation(
    reports: List<YearReport>,
    receipts: List<Receipt>,
    template: LedgerTemplate,
    asOf: LocalDate = LocalDate.now(),
    zoneId: ZoneId = ZoneId.systemDefault()
): HistoricalStatisticsPresentation {
    /**
     * Reports dated after this year are ignored, so with asOf in 2025 a report for "2031" is
     * skipped, and so is a short key like "24".
     */
    val currentYear = asOf.year
    // Only four-digit years up to the reference year; the first report wins for each year.
    val reportsByYear = reports
        .mapNotNull { report ->
            report.year.toIntOrNull()
                ?.takeIf { year -> report.year.length == 4 && year <= currentYear }
                ?.let { year -> year to report }
        }
        .distinctBy { (year) -> year }
        .toMap()
        .toSortedMap()
    /**
     * The previous report is looked up among eligible years before the empty-year filter, so a
     * dropped year can still serve as a previous year. A gap such as 2021 then 2023 gives 2023 no
     * previous report.
     */
    val yearRows = reportsByYear.map { (year, report) ->
        val annual = buildAnnualStatisticsPresentation(
            report = report,
            previousReport = reportsByYear[year - 1],
            receipts = receipts,
            template = template,
            asOf = asOf,
            zoneId = zoneId
        )
        // The receipt amount comes from the report's own receipt events, not from the receipts
        // list given to the annual builder. A year is kept only if this amount or its order count
        // is positive.
        HistoricalAnnualYear(
            year = year.toString(),
            presentation = annual,
            receiptAmount = historicalReceiptAmount(
                receipts = report.summary.receiptEvents,
                year = year,
                asOf = asOf
            )
        )
    }.filter { row ->
        row.receiptAmount > 0.0 || row.presentation.totalOrderCount > 0
    }
    /**
     * years, presentations and yearRows stay index-aligned, so each trend value below pairs with
     * the year key at the same position.
     */
    val years = yearRows.map(HistoricalAnnualYear::year)
    val presentations = yearRows.map(HistoricalAnnualYear::presentation)
    val historicalYearCount = yearRows.size
    val totalReceiptAmount = safeHistoricalSum(yearRows.map(HistoricalAnnualYear::receiptAmount))
    val totalOrderAmount = safeHistoricalSum(presentations.map(AnnualStatisticsPresentation::orderAmount))
    val totalOrderCount = safeHistoricalCount(presentations.map(AnnualStatisticsPresentation::totalOrderCount))
    val totalExpectedIncome = safeHistoricalSum(presentations.map(AnnualStatisticsPresentation::expectedIncome))
    val totalNonBarterOrderCount = safeHistoricalCount(
        presentations.map(AnnualStatisticsPresentation::nonBarterOrderCount)
    )
    val totalRebateCost =
        safeHistoricalSum(presentations.map(AnnualStatisticsPresentation::rebateCostAmount))
    val totalCommissionCost =
        safeHistoricalSum(presentations.map(AnnualStatisticsPresentation::commissionCostAmount))
    val totalOtherCost =
        safeHistoricalSum(presentations.map(AnnualStatisticsPresentation::otherCostAmount))
    /**
     * Total cost is the sum of the three already-summed cost totals, not a sum of per-year totals.
     */
    val totalCost = safeHistoricalSum(listOf(totalRebateCost, totalCommissionCost, totalOtherCost))
    /**
     * Profit is clamped rather than going negative: income 1000 against costs 1200 gives 0, not
     * -200. With income 1000 and costs 100 + 150 + 50 = 300, profit is 700, the take-home ratio is
     * 0.7 and the cost ratio is 0.3.
     */
    val totalExpectedProfit = if (totalCost >= totalExpectedIncome) {
        0.0
    } else {
        finiteHistoricalNonNegative(totalExpectedIncome - totalCost)
    }

    /**
     * Each trend series fills previous with zeros and sets previousAvailable to false, because
     * years are compared with each other rather than with an earlier period. The profit-rate trend
     * takes each year's own profit-to-income ratio.
     */
    return HistoricalStatisticsPresentation(
        yearKeys = years,
        dataYearCount = historicalYearCount,
        totalReceiptAmount = totalReceiptAmount,
        orderAmount = totalOrderAmount,
        totalOrderCount = totalOrderCount,
        averageAnnualReceipt = when {
            // This is the mean over the years kept: 9000 received across 3 years gives 3000. With
            // no years it is 0.
            historicalYearCount > 0 -> {
                finiteHistoricalNonNegative(totalReceiptAmount / historicalYearCount)
            }

            else -> 0.0
        },
        totalExpectedIncome = totalExpectedIncome,
        averageExpectedIncome = when {
            // The average is pooled over all non-barter orders rather than averaging yearly
            // averages: income 6000 over 40 non-barter orders gives 150.
            totalNonBarterOrderCount > 0 -> {
                finiteHistoricalNonNegative(totalExpectedIncome / totalNonBarterOrderCount)
            }

            else -> 0.0
        },
        nonBarterOrderCount = totalNonBarterOrderCount,
        rebateCostAmount = totalRebateCost,
        commissionCostAmount = totalCommissionCost,
        otherCostAmount = totalOtherCost,
        totalCostAmount = totalCost,
        expectedProfitAmount = totalExpectedProfit,
        expectedTakeHomeRatio = historicalRatioOf(totalExpectedProfit, totalExpectedIncome),
        totalCostRatio = historicalRatioOf(totalCost, totalExpectedIncome),
        receiptTrend = historicalSeries(
            years = years,
            values = yearRows.map(HistoricalAnnualYear::receiptAmount)
        ),
        orderCountTrend = historicalSeries(
            years = years,
            values = presentations.map { presentation -> presentation.totalOrderCount.toDouble() }
        ),
        averageExpectedIncomeTrend = historicalSeries(
            years = years,
            values = presentations.map(AnnualStatisticsPresentation::averageExpectedIncome)
        ),
        profitTrend = historicalSeries(
            years = years,
            values = presentations.map(AnnualStatisticsPresentation::expectedProfitAmount)
        ),
        profitRateTrend = historicalSeries(
            years = years,
            values = presentations.map { presentation ->
                historicalRatioOf(
                    presentation.expectedProfitAmount,
                    presentation.expectedIncome
                )
            }
        ),
        profitComposition = annualProfitComposition(
            expectedProfit = totalExpectedProfit,
            rebateCost = totalRebateCost,
            commissionCost = totalCommissionCost,
            otherCost = totalOtherCost
        ),
        platformBreakdown = aggregateHistoricalBusinessRows(
            years = years,
            presentations = presentations,
            rowsFor = AnnualStatisticsPresentation::platformBreakdown
        ),
        brandBreakdown = aggregateHistoricalBusinessRows(
            years = years,
            presentations = presentations,
            rowsFor = AnnualStatisticsPresentation::brandBreakdown
        ),
        years = yearRows.asReversed().map { row ->
            HistoricalYearSummary(
                year = row.year,
                receiptAmount = row.receiptAmount,
                confirmedOrderCount = row.presentation.totalOrderCount
            )
        },
        crossBreakdown = aggregateHistoricalBusinessCrossBreakdown(
            years = years,
            presentations = presentations
        )
    )
}

/**
 * A receipt counts only if its project is neither trashed nor deleted and the receipt itself is
 * not deleted. It must also fall in the given year no later than the asOf month and have a finite,
 * positive amount. Repeated receipt ids are counted once, keeping the first event.
 */
private fun historicalReceiptAmount(
    receipts: List<ReportingReceiptEvent>,
    year: Int,
    asOf: LocalDate
): Double {
    // The cut-off compares months, not days: with asOf 2025-03-10, a receipt dated 2025-03-28
    // counts, while one dated 2025-04-01 does not.
    val asOfMonth = YearMonth.from(asOf)
    return receipts
        .asSequence()
        .filter { event ->
            event.project.trashedAt == null && event.project.deletedAt == null
        }
        .filter { event -> event.receipt.deletedAt == null }
        .filter { event ->
            event.receipt.receivedAt.year == year &&
                !YearMonth.from(event.receipt.receivedAt).isAfter(asOfMonth)
        }
        .filter { event ->
            !event.receipt.amount.isInfinite() &&
                !event.receipt.amount.isNaN() &&
                event.receipt.amount > 0.0
        }
        .distinctBy { event -> event.receipt.id }
        .map { event -> event.receipt.amount }
        .toList()
        .let(::safeHistoricalSum)
}

/**
 * The monthly comparison shape is reused with year keys as its keys. Values are sanitized, and the
 * zero previous list has the same length as years.
 */
private fun historicalSeries(
    years: List<String>,
    values: List<Double>
) = AnnualComparisonSeries(
    monthKeys = years,
    current = values.map(::finiteHistoricalNonNegative),
    previous = years.map { 0.0 },
    previousAvailable = false
)

/**
 * Merges rows of the same name across years into one row whose per-year metrics sit in
 * currentMonths. Names follow their first appearance, and a year where a name is absent
 * contributes zero metrics.
 */
private fun aggregateHistoricalBusinessRows(
    years: List<String>,
    presentations: List<AnnualStatisticsPresentation>,
    rowsFor: (AnnualStatisticsPresentation) -> List<AnnualBusinessBreakdownRow>
): List<AnnualBusinessBreakdownRow> {
    // Within one year, a name that appears twice keeps its last row. Lookups below depend on
    // presentation.year equalling the year key, and a mismatch yields zero metrics for that year.
    val rowsByYear = presentations.associate { presentation ->
        presentation.year to rowsFor(presentation)
            .associateBy(AnnualBusinessBreakdownRow::name)
    }
    return presentations
        .flatMap(rowsFor)
        .map(AnnualBusinessBreakdownRow::name)
        .distinct()
        .map { name ->
            val monthBreakdown = years.map { year ->
                val row = rowsByYear[year]?.get(name)
                // The yearly average unit price is copied from that year's row after sanitizing,
                // not recomputed here.
                AnnualBusinessMonthMetric(
                    monthKey = year,
                    expectedIncome = finiteHistoricalNonNegative(row?.expectedIncome),
                    orderCount = row?.orderCount ?: 0,
                    nonBarterOrderCount = row?.nonBarterOrderCount ?: 0,
                    averageUnitPrice = finiteHistoricalNonNegative(row?.averageUnitPrice)
                )
            }
            // Totals are recomputed from the per-year metrics, so they match the figures shown per
            // year.
            val expectedIncome = safeHistoricalSum(monthBreakdown.map { metric ->
                metric.expectedIncome
            })
            val orderCount = safeHistoricalCount(monthBreakdown.map { metric ->
                metric.orderCount
            })
            val nonBarterOrderCount = safeHistoricalCount(monthBreakdown.map { metric ->
                metric.nonBarterOrderCount
            })
            AnnualBusinessBreakdownRow(
                name = name,
                expectedIncome = expectedIncome,
                orderCount = orderCount,
                nonBarterOrderCount = nonBarterOrderCount,
                averageUnitPrice = when {
                    // Example: incomes of 300 and 500 in two years with 4 non-barter orders give
                    // an average unit price of 200.
                    nonBarterOrderCount > 0 -> {
                        finiteHistoricalNonNegative(expectedIncome / nonBarterOrderCount)
                    }

                    else -> 0.0
                },
                currentMonths = monthBreakdown,
                emptyList()
            )
        }
        .let { rows -> annualBusinessRows(rows, AnnualBusinessMode.Income) }
}

/**
 * The cross breakdown is built in both directions, brands under each platform and platforms under
 * each brand, with the same aggregation.
 */
private fun aggregateHistoricalBusinessCrossBreakdown(
    years: List<String>,
    presentations: List<AnnualStatisticsPresentation>
) = StatisticsBusinessCrossBreakdown(
    brandsByPlatform = aggregateHistoricalCrossRows(
        years = years,
        presentations = presentations,
        rowsByParentFor = { presentation -> presentation.crossBreakdown.brandsByPlatform }
    ),
    platformsByBrand = aggregateHistoricalCrossRows(
        years = years,
        presentations = presentations,
        rowsByParentFor = { presentation -> presentation.crossBreakdown.platformsByBrand }
    )
)

/**
 * For each parent name seen in any year, the child rows under that parent are aggregated across
 * years. A year lacking the parent passes an empty list, so its metrics are zero. Parents keep
 * first-appearance order.
 */
private fun aggregateHistoricalCrossRows(
    years: List<String>,
    presentations: List<AnnualStatisticsPresentation>,
    rowsByParentFor: (
        AnnualStatisticsPresentation
    ) -> Map<String, List<AnnualBusinessBreakdownRow>>
): Map<String, List<AnnualBusinessBreakdownRow>> {
    return presentations
        .flatMap { presentation -> rowsByParentFor(presentation).keys }
        .distinct()
        .associateWith { parentName ->
            aggregateHistoricalBusinessRows(
                years = years,
                presentations = presentations
            ) { presentation ->
                rowsByParentFor(presentation)[parentName].orEmpty()
            }
        }
}

private fun safeHistoricalSum(values: Iterable<Double>): Double =
    safeStatisticsBusinessSum(values)

// Sums non-negative counts, saturating at Int.MAX_VALUE.
private fun safeHistoricalCount(values: Iterable<Int>): Int =
    values.fold(0L) { total, value ->
        (total + value.coerceAtLeast(0)).coerceAtMost(Int.MAX_VALUE.toLong())
    }.toInt()

/**
 * null, infinities and NaN become 0, and negatives are clamped, so -5.0 gives 0.0.
 */
private fun finiteHistoricalNonNegative(value: Double?): Double {
    if (value == null || value.isInfinite() || value.isNaN()) return 0.0
    return value.coerceAtLeast(0.0)
}

/**
 * Returns 0 when the total is not a finite positive number or the quotient is not finite. The
 * result is not capped at 1: 250 over 1000 gives 0.25, but 1500 over 1000 gives 1.5.
 */
private fun historicalRatioOf(numerator: Double, total: Double): Double {
    if (total.isInfinite() || total.isNaN() || total <= 0.0) return 0.0
    return (finiteHistoricalNonNegative(numerator) / total)
        .takeIf { value -> !value.isInfinite() && !value.isNaN() }
        ?.coerceAtLeast(0.0)
        ?: 0.0
}
