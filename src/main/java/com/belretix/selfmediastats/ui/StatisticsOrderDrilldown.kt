/*
 * Builds the drill-down data (items, total, titles and labels) for one statistics order metric
 * over a month or year period. It first sorts receipts into valid ones (not deleted, finite,
 * positive) and finite ones. It then keeps the report's confirmation deals that are not trashed or
 * deleted, one per project, that match the optional dimension filter, and precomputes each deal's
 * expected income and received sum. A `when` over the metric builds items either per deal or per
 * project from the report's receipt events, and the same metric chooses the total and every text
 * field. Amounts pass through statisticsMoney and statisticsSafeSum, so non-finite or non-positive
 * values count as zero and sums stay finite.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.PeriodReport
import com.belretix.selfmediastats.domain.ProjectFinance
import com.belretix.selfmediastats.domain.inferredTimelineStage
import com.belretix.selfmediastats.domain.ReportingReceiptEvent

import java.time.YearMonth
import java.time.ZoneId

/**
 * Stages that qualify a deal for CompletedOrders, compared against each deal's
 * inferredTimelineStage().
 */
private val completedStatisticsOrderStages = setOf(ProjectStage.ExecutionCompleted, ProjectStage.Payment, ProjectStage.Archived)

/**
 * The period key is always parsed by displayLabel, so a Month key that YearMonth.parse rejects, or
 * a Year key that is not an integer, throws for every metric.
 */
fun statisticsOrderDrilldown(
    report: PeriodReport,
    period: StatisticsOrderPeriod,
    metric: StatisticsOrderMetric,
    template: LedgerTemplate,
    receipts: List<Receipt>,
    dimensionFilter: StatisticsOrderDimensionFilter? = null,
): StatisticsOrderDrilldownData {
    // Valid receipts per project feed the expected-income calculation, the received sums and the
    // ReceivedIncome and ConfirmedReceivedOrders items.
    val validReceiptsByProject = receipts.filter(::isValidStatisticsReceipt).groupBy { it.projectUuid }
    // Also keeps non-positive amounts; only used to find the latest receipt date.
    val finiteReceiptsByProject = receipts
        .filter { it.deletedAt == null && !it.amount.isInfinite() && !it.amount.isNaN() }
        .groupBy { it.projectUuid }
    // distinctBy runs before the dimension filter, so each project is represented by its first
    // listed deal; if that deal fails the filter, a later deal of the same project is not tried.
    val matchingDeals = report.confirmationDeals
        .filter { it.trashedAt == null && it.deletedAt == null }
        .distinctBy { it.projectUuid }
        .filter { deal -> matchesStatisticsDimension(deal, report, dimensionFilter) }
    // Splits receipt events into current-period orders (uuid in this set) and historical orders
    // (uuid not in it).
    val matchingProjectUuids = matchingDeals.map { it.projectUuid }.toSet()
    // Every matching deal gets an entry keyed by its project uuid, which is why the getValue calls
    // below cannot miss.
    val dealFinance = matchingDeals.associate { deal ->
        val dealReceipts = validReceiptsByProject[deal.projectUuid].orEmpty()
        deal.projectUuid to StatisticsDealFinance(
            expectedIncome = deal.statisticsExpectedIncome(template, dealReceipts),
            receivedAmount = statisticsSafeSum(dealReceipts.map { it.amount }),
        )
    }
    // Receipt events are filtered with the same validity rule as raw receipts.
    val validReceiptEvents = report.receiptEvents.filter { isValidStatisticsReceipt(it.receipt) }
    val items = when (metric) {
        // ReceivedOrders uses every valid event in the report, grouped by project, and ignores
        // matchingDeals and the dimension filter.
        StatisticsOrderMetric.ReceivedOrders -> validReceiptEvents.toReceiptDrilldownItems()
        // The amount is deal.amount clamped to zero if non-finite or negative; the date is the
        // latest receivedAt among finite, non-deleted receipts, including zero or negative ones,
        // or null when there are none.
        StatisticsOrderMetric.ConfirmedOrders -> matchingDeals.map { deal ->
            StatisticsOrderDrilldownItem(
                deal,
                statisticsMoney(deal.amount),
                finiteReceiptsByProject[deal.projectUuid].orEmpty().maxOfOrNull { it.receivedAt },
            )
        }
        StatisticsOrderMetric.CompletedOrders -> matchingDeals.filter { it.inferredTimelineStage() in completedStatisticsOrderStages }.map { deal ->
            StatisticsOrderDrilldownItem(
                deal,
                statisticsMoney(deal.amount),
                finiteReceiptsByProject[deal.projectUuid].orEmpty().maxOfOrNull { it.receivedAt },
            )
        }
        // The dimension filter already applies here through matchingProjectUuids.
        StatisticsOrderMetric.CurrentPeriodOrderReceipts -> validReceiptEvents
            .filter { it.project.projectUuid in matchingProjectUuids }
            .toReceiptDrilldownItems()
        // These projects are outside matchingDeals, so the dimension filter has to be applied to
        // them separately; a project with no cooperationAt never qualifies.
        StatisticsOrderMetric.HistoricalOrderReceipts -> validReceiptEvents
            .filter { it.project.projectUuid !in matchingProjectUuids && it.project.isConfirmedBefore(period) }
            .filter { matchesStatisticsDimension(it.project, report, dimensionFilter) }
            .toReceiptDrilldownItems()
        // Only deals whose expected income is strictly positive are listed, and the amount is that
        // expected income, which the filter guarantees is positive.
        StatisticsOrderMetric.PaidOrders -> matchingDeals.filter { deal ->
            dealFinance.getValue(deal.projectUuid).expectedIncome > 0.0
        }.map { deal ->
            StatisticsOrderDrilldownItem(
                deal,
                dealFinance.getValue(deal.projectUuid).expectedIncome,
                finiteReceiptsByProject[deal.projectUuid].orEmpty().maxOfOrNull { it.receivedAt },
            )
        }
        // A deal is listed only if it has at least one valid receipt; its amount is the clamped,
        // saturating sum of those receipts and its date is their latest receivedAt.
        StatisticsOrderMetric.ReceivedIncome -> matchingDeals.mapNotNull { deal ->
            val dealReceipts = validReceiptsByProject[deal.projectUuid].orEmpty()
            dealReceipts.takeIf { it.isNotEmpty() }?.let { validReceipts ->
                StatisticsOrderDrilldownItem(
                    deal,
                    statisticsSafeSum(validReceipts.map { it.amount }),
                    validReceipts.maxOfOrNull { it.receivedAt },
                )
            }
        }
        StatisticsOrderMetric.FullyReceivedOrders -> matchingDeals.mapNotNull { deal ->
            val finance = dealFinance.getValue(deal.projectUuid)
            val receivedAmount = finance.receivedAmount
            // Example: expected 1000 with valid receipts 600 and 400 gives received 1000, so the
            // deal is listed with amount 1000; with only the 600 receipt it is left out. Zero
            // expected income never qualifies.
            if (finance.expectedIncome > 0.0 && receivedAmount >= finance.expectedIncome) {
                StatisticsOrderDrilldownItem(
                    deal,
                    receivedAmount,
                    finiteReceiptsByProject[deal.projectUuid].orEmpty().maxOfOrNull { it.receivedAt },
                )
            } else {
                null
            }
        }
        // The remainder is clamped, so overpayment becomes zero and is then dropped; expected 1000
        // with 1200 received gives -200, clamped to 0, and the deal is filtered out.
        StatisticsOrderMetric.PendingIncome -> matchingDeals.map { deal ->
            val finance = dealFinance.getValue(deal.projectUuid)
            StatisticsOrderDrilldownItem(
                deal,
                statisticsMoney(finance.expectedIncome - finance.receivedAmount),
                finiteReceiptsByProject[deal.projectUuid].orEmpty().maxOfOrNull { it.receivedAt },
            )
        }.filter { it.amount > 0.0 }
        // Built exactly like ReceivedIncome; the two metrics differ only in their text fields.
        StatisticsOrderMetric.ConfirmedReceivedOrders -> matchingDeals.mapNotNull { deal ->
            val dealReceipts = validReceiptsByProject[deal.projectUuid].orEmpty()
            dealReceipts.takeIf { it.isNotEmpty() }?.let { validReceipts ->
                StatisticsOrderDrilldownItem(
                    deal,
                    statisticsSafeSum(validReceipts.map { it.amount }),
                    validReceipts.maxOfOrNull { it.receivedAt },
                )
            }
        }
    }
    val label = period.displayLabel()
    // Most metrics total their items. ConfirmedOrders without a filter uses report.orderIncome
    // instead, which may differ from the clamped item sum. ReceivedOrders always uses
    // report.actualIncome, even when a dimension filter is set.
    val total = when (metric) {
        StatisticsOrderMetric.ConfirmedOrders -> if (dimensionFilter == null) report.orderIncome else statisticsSafeSum(items.map { it.amount })
        StatisticsOrderMetric.ReceivedOrders -> report.actualIncome
        StatisticsOrderMetric.PendingIncome,
        StatisticsOrderMetric.CurrentPeriodOrderReceipts,
        StatisticsOrderMetric.HistoricalOrderReceipts,
        StatisticsOrderMetric.ReceivedIncome,
        StatisticsOrderMetric.ConfirmedReceivedOrders,
        StatisticsOrderMetric.CompletedOrders,
        StatisticsOrderMetric.PaidOrders,
        StatisticsOrderMetric.FullyReceivedOrders -> statisticsSafeSum(items.map { it.amount })
    }
    return StatisticsOrderDrilldownData(
        period = period,
        metric = metric,
        totalAmount = total,
        items = items,
        title = when (metric) {
            StatisticsOrderMetric.ReceivedOrders -> "$label\u6536\u6b3e\u8ba2\u5355"
            StatisticsOrderMetric.ConfirmedOrders -> "$label\u786e\u8ba4\u8ba2\u5355"
            StatisticsOrderMetric.CurrentPeriodOrderReceipts -> "$label\u5f53\u6708\u8ba2\u5355\u6536\u6b3e"
            StatisticsOrderMetric.HistoricalOrderReceipts -> "$label\u5386\u53f2\u8ba2\u5355\u6536\u6b3e"
            StatisticsOrderMetric.ReceivedIncome -> "$label\u5df2\u6536\u6b3e"
            StatisticsOrderMetric.ConfirmedReceivedOrders -> "$label\u6536\u6b3e\u8ba2\u5355"
            StatisticsOrderMetric.CompletedOrders -> "$label\u5b8c\u6210\u8ba2\u5355"
            // PendingIncome is the only metric whose title also depends on whether the period is a
            // Month or a Year.
            StatisticsOrderMetric.PendingIncome -> when (period) {
                is StatisticsOrderPeriod.Month -> "$label\u5f85\u6536\u5165"
                is StatisticsOrderPeriod.Year -> "$label\u5f85\u6536\u5165\u8ba2\u5355"
            }
            StatisticsOrderMetric.PaidOrders -> "$label\u6709\u8d39\u8ba2\u5355"
            StatisticsOrderMetric.FullyReceivedOrders -> "$label\u6536\u6b3e\u8ba2\u5355"
        },
        summaryTitle = when (metric) {
            StatisticsOrderMetric.PendingIncome -> "\u5f85\u6536\u5165\u8ba2\u5355"
            StatisticsOrderMetric.ConfirmedOrders -> "\u786e\u8ba4\u8ba2\u5355"
            StatisticsOrderMetric.ReceivedOrders,
            StatisticsOrderMetric.ConfirmedReceivedOrders,
            StatisticsOrderMetric.FullyReceivedOrders -> "\u6536\u6b3e\u8ba2\u5355"
            StatisticsOrderMetric.CurrentPeriodOrderReceipts -> "\u5f53\u6708\u8ba2\u5355\u6536\u6b3e"
            StatisticsOrderMetric.HistoricalOrderReceipts -> "\u5386\u53f2\u8ba2\u5355\u6536\u6b3e"
            StatisticsOrderMetric.ReceivedIncome -> "\u5df2\u6536\u6b3e\u8ba2\u5355"
            StatisticsOrderMetric.CompletedOrders -> "\u5b8c\u6210\u8ba2\u5355"
            StatisticsOrderMetric.PaidOrders -> "\u6709\u8d39\u8ba2\u5355"
        },
        primaryLabel = when (metric) {
            StatisticsOrderMetric.ReceivedOrders -> "\u5b9e\u9645\u6536\u5165"
            StatisticsOrderMetric.ConfirmedOrders,
            StatisticsOrderMetric.CompletedOrders -> "\u8ba2\u5355\u91d1\u989d"
            StatisticsOrderMetric.CurrentPeriodOrderReceipts,
            StatisticsOrderMetric.HistoricalOrderReceipts -> "\u6536\u6b3e\u91d1\u989d"
            StatisticsOrderMetric.PendingIncome -> "\u5f85\u6536\u5165\u91d1\u989d"
            StatisticsOrderMetric.ReceivedIncome,
            StatisticsOrderMetric.ConfirmedReceivedOrders,
            StatisticsOrderMetric.FullyReceivedOrders -> "\u5df2\u6536\u91d1\u989d"
            StatisticsOrderMetric.PaidOrders -> "\u9884\u8ba1\u6536\u5165"
        },
        scopeLabel = when (metric) {
            // Each base scope text embeds the period label. When a dimension filter is set, the
            // dimension's display label and the filter's normalized value are appended after it.
            StatisticsOrderMetric.ReceivedOrders -> "\u6309\u5b9e\u9645\u6536\u6b3e\u65f6\u95f4\u7b5b\u9009 \u00b7 $label"
            StatisticsOrderMetric.ConfirmedOrders -> "\u6309\u5408\u4f5c\u786e\u8ba4\u65f6\u95f4\u7b5b\u9009 \u00b7 $label"
            StatisticsOrderMetric.CurrentPeriodOrderReceipts -> "\u6536\u6b3e\u53d1\u751f\u6708\u4e3a$label \u00b7 \u786e\u8ba4\u6708\u4efd\u4e3a$label"
            StatisticsOrderMetric.HistoricalOrderReceipts -> "\u6536\u6b3e\u53d1\u751f\u6708\u4e3a$label \u00b7 \u786e\u8ba4\u6708\u4efd\u65e9\u4e8e$label"
            StatisticsOrderMetric.ReceivedIncome -> "\u786e\u8ba4\u6708\u4efd\u4e3a$label \u00b7 \u6709\u6548\u5df2\u6536\u91d1\u989d\u5927\u4e8e 0"
            StatisticsOrderMetric.ConfirmedReceivedOrders -> "\u786e\u8ba4\u6708\u4efd\u4e3a$label \u00b7 \u5b58\u5728\u6709\u6548\u6536\u6b3e\u8bb0\u5f55"
            StatisticsOrderMetric.CompletedOrders -> "\u786e\u8ba4\u6708\u4efd\u4e3a$label \u00b7 \u9636\u6bb5\u4e3a\u6267\u884c\u5b8c\u6210\u3001\u5f85\u6536\u6b3e\u6216\u5df2\u5f52\u6863"
            StatisticsOrderMetric.PendingIncome -> "$label\u786e\u8ba4\u8ba2\u5355 \u00b7 \u5f53\u524d\u4ecd\u6709\u5f85\u6536\u91d1\u989d"
            StatisticsOrderMetric.PaidOrders -> "\u786e\u8ba4\u6708\u4efd\u4e3a$label \u00b7 \u6392\u9664\u7f6e\u6362\u53ca\u9884\u8ba1\u6536\u5165\u4e3a 0 \u7684\u8ba2\u5355"
            StatisticsOrderMetric.FullyReceivedOrders -> "\u786e\u8ba4\u6708\u4efd\u4e3a$label \u00b7 \u7d2f\u8ba1\u6709\u6548\u56de\u6b3e\u8fbe\u5230\u9884\u8ba1\u6536\u5165"
        }.let { base ->
            if (dimensionFilter == null) base else "$base \u00b7 ${dimensionFilter.dimension.displayLabel()}\uff1a${dimensionFilter.normalizedValue}"
        },
    )
}

/**
 * Passes the deal after withFiniteMonthlyFinanceInputs(), together with only the valid receipts,
 * to ProjectFinance.calculate, and reads the figure back through monthlyExpectedIncome.
 */
private fun Deal.statisticsExpectedIncome(template: LedgerTemplate, receipts: List<Receipt>): Double =
    monthlyExpectedIncome(
        this,
        ProjectFinance.calculate(withFiniteMonthlyFinanceInputs(), template, receipts),
    )

/**
 * A null filter matches every deal. Platform uses the category name from the report when its id is
 * mapped and the name is non-blank after trimming, then the trimmed publishChannel, then a fixed
 * placeholder. Brand uses the trimmed brand or the same placeholder. The comparison is exact and
 * case-sensitive, so normalizedValue must already be trimmed in the same way.
 */
private fun matchesStatisticsDimension(
    deal: Deal,
    report: PeriodReport,
    filter: StatisticsOrderDimensionFilter?,
): Boolean {
    if (filter == null) return true
    val value = when (filter.dimension) {
        StatisticsOrderDimension.Platform -> deal.primaryCategoryId
            ?.let { report.primaryCategoryNames[it]?.trim()?.takeIf(String::isNotBlank) }
            ?: deal.publishChannel?.trim()?.takeIf(String::isNotBlank)
            ?: "\u672a\u586b\u5199"
        StatisticsOrderDimension.Brand -> deal.brand?.trim()?.takeIf(String::isNotBlank) ?: "\u672a\u586b\u5199"
    }
    return value == filter.normalizedValue
}

private fun StatisticsOrderDimension.displayLabel(): String = when (this) {
    StatisticsOrderDimension.Platform -> "\u5e73\u53f0"
    StatisticsOrderDimension.Brand -> "\u54c1\u724c"
}

/**
 * Zero-amount receipts are rejected here, even though the finite grouping above keeps them.
 */
private fun isValidStatisticsReceipt(receipt: Receipt): Boolean =
    receipt.deletedAt == null && !receipt.amount.isInfinite() && !receipt.amount.isNaN() && receipt.amount > 0.0

/**
 * A deal without cooperationAt never counts as confirmed before the period. The instant is
 * converted in the system default zone, so a confirmation near a month boundary can fall in
 * different months on devices with different zones.
 */
private fun Deal.isConfirmedBefore(
    period: StatisticsOrderPeriod,
    zoneId: ZoneId = ZoneId.systemDefault(),
): Boolean {
    val confirmedAt = cooperationAt ?: return false
    val dateTime = confirmedAt.atZone(zoneId)
    // Month compares whole year-months and Year compares calendar years, so "before" is strict in
    // both cases and the period itself is excluded.
    return when (period) {
        is StatisticsOrderPeriod.Month -> YearMonth.from(dateTime).isBefore(YearMonth.parse(period.key))
        is StatisticsOrderPeriod.Year -> dateTime.year < period.key.toInt()
    }
}

/**
 * groupBy keeps the order in which projects first appear. Each item takes its project from the
 * group's first event, sums the amounts with clamping and saturation, and uses the latest
 * receivedAt as its date.
 */
private fun List<ReportingReceiptEvent>.toReceiptDrilldownItems(): List<StatisticsOrderDrilldownItem> =
    groupBy { it.project.projectUuid }.values.map { events ->
        StatisticsOrderDrilldownItem(
            events.first().project,
            statisticsSafeSum(events.map { it.receipt.amount }),
            events.maxOfOrNull { it.receipt.receivedAt },
        )
    }

/**
 * NaN, infinities, zero and negative values all become 0.0.
 */
private fun statisticsMoney(value: Double): Double = if (value.isFinite() && value > 0.0) value else 0.0

// Sums the positive finite values, saturating at Double.MAX_VALUE on overflow.
private fun statisticsSafeSum(values: Iterable<Double>): Double = values.fold(0.0) { total, value ->
    (total + statisticsMoney(value)).let { if (it.isFinite()) it else Double.MAX_VALUE }
}

/**
 * Month keys must be accepted by YearMonth.parse, and the month is printed without a leading zero.
 * Year keys are used exactly as given.
 */
fun StatisticsOrderPeriod.displayLabel(): String = when (this) {
    is StatisticsOrderPeriod.Month -> YearMonth.parse(key).let { "${it.year}年${it.monthValue}月" }
    is StatisticsOrderPeriod.Year -> "${key}年"
}
