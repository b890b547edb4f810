/*
 * Checks the statistics presentation builders against reports that ReportingBuilder builds once,
 * in the Shanghai zone, from three deals and three receipts. Brand 甲 has deal c (800, confirmed
 * 2024-06-01) and deal a (1000, 2025-03-10). Brand 乙 has deal b (500, 2025-03-15). Receipts are
 * 800 for c in June 2024, and 600 in March 2025 plus 400 in April 2025 for a. The month, year and
 * all-years figures and the drill-down lists are each derived from these numbers.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.ReportingBuilder
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The month, year and all-years figures and the drill-down read the reports built from a ledger's
 * deals and receipts.
 */
class StatisticsPresentationTest {
    /**
     * Confirmation instants are midnight in this zone. For example, 2024-06-01 here is
     * 2024-05-31T16:00Z, so the month a deal falls in depends on the zone the builders receive.
     */
    private val zone = ZoneId.of("Asia/Shanghai")
    private val template = LedgerTemplate.SelfMedia
    private fun confirmedOn(date: LocalDate) = date.atStartOfDay(zone).toInstant()
    /**
     * Receipts find their deal by projectUuid: c, a and b.
     */
    private val earlierBrandDeal = Deal(ledgerId = "L", projectUuid = "c", brand = "甲", amount = 800.0, cooperationAt = confirmedOn(LocalDate.of(2024, 6, 1)))
    private val repeatBrandDeal = Deal(ledgerId = "L", projectUuid = "a", brand = "甲", amount = 1000.0, cooperationAt = confirmedOn(LocalDate.of(2025, 3, 10)))
    private val newBrandDeal = Deal(ledgerId = "L", projectUuid = "b", brand = "乙", amount = 500.0, cooperationAt = confirmedOn(LocalDate.of(2025, 3, 15)))
    private val deals = listOf(earlierBrandDeal, repeatBrandDeal, newBrandDeal)
    private val receipts = listOf(
        Receipt(ledgerId = "L", projectUuid = "c", amount = 800.0, receivedAt = LocalDate.of(2024, 6, 30)),
        Receipt(ledgerId = "L", projectUuid = "a", amount = 600.0, receivedAt = LocalDate.of(2025, 3, 20)),
        Receipt(ledgerId = "L", projectUuid = "a", amount = 400.0, receivedAt = LocalDate.of(2025, 4, 5)),
    )
    private val reports = ReportingBuilder.build("L", deals, receipts, template, emptyList(), zone)
    /**
     * Passed to the annual and all-years builders; the first entry of year.months is 2025-12, the
     * month of this date.
     */
    private val asOf = LocalDate.of(2025, 12, 31)

    @Test
    fun monthYearAndAllYearsFiguresComeFromTheLedger() {
        val march = buildMonthlyStatisticsPresentation(reports.month("2025-03")!!, deals, receipts, template, zone)
        // March inflow is the 600 received on 2025-03-20. It is all current-month order receipt,
        // because deal a was confirmed in March.
        assertEquals(600.0, march.monthlyInflow, 0.001)
        assertEquals(600.0, march.currentMonthOrderReceipt, 0.001)
        // 1000 + 500 from deals a and b. Only a has a March receipt, and a counts as a repeat
        // brand because 甲 already had deal c in 2024.
        assertEquals(1500.0, march.dealAmount, 0.001)
        assertEquals(2, march.dealCount)
        assertEquals(1, march.receivedDealCount)
        assertEquals(1, march.repeatBrandCount)
        assertEquals(listOf("甲", "乙"), march.brandBreakdown.map { it.name })
        // A receipt for an order confirmed in an earlier month counts as historical order receipt.
        val april = buildMonthlyStatisticsPresentation(reports.month("2025-04")!!, deals, receipts, template, zone)
        // The 400 received in April belongs to deal a, confirmed in March, so it is historical and
        // the current-month figure is 0.
        assertEquals(400.0, april.historicalOrderReceipt, 0.001)
        assertEquals(0.0, april.currentMonthOrderReceipt, 0.001)

        val year = buildAnnualStatisticsPresentation(reports.year("2025")!!, reports.year("2024"), receipts, template, asOf, zone)
        // 2025 receipts are 600 + 400 = 1000, against 2024's 800 in the comparison.
        assertEquals(1000.0, year.annualReceiptAmount, 0.001)
        assertEquals(1500.0, year.orderAmount, 0.001)
        assertEquals(2, year.totalOrderCount)
        assertEquals(AnnualComparison(1000.0, 800.0, true), year.receiptComparison)
        assertEquals("2025-12", year.months.first().monthKey)
        // March's summary holds its 600 received and its 2 confirmed orders.
        assertEquals(AnnualMonthSummary("2025-03", 600.0, 2), year.months.first { it.monthKey == "2025-03" })
        assertEquals(listOf("甲", "乙"), year.brandBreakdown.map { it.name })

        val allYears = buildHistoricalStatisticsPresentation(reports.years, receipts, template, asOf, zone)
        assertEquals(listOf("2024", "2025"), allYears.yearKeys)
        // 800 + 600 + 400 = 1800 across all years, from 3 orders. yearKeys run oldest first, while
        // years starts with 2025.
        assertEquals(1800.0, allYears.totalReceiptAmount, 0.001)
        assertEquals(3, allYears.totalOrderCount)
        assertEquals(HistoricalYearSummary("2025", 1000.0, 2), allYears.years.first())
    }

    @Test
    fun drillDownListsTheOrdersBehindAFigure() {
        val march = reports.month("2025-03")!!
        val confirmed = statisticsOrderDrilldown(march, StatisticsOrderPeriod.Month("2025-03"), StatisticsOrderMetric.ConfirmedOrders, template, receipts)
        assertEquals("2025年3月确认订单", confirmed.title)
        // Sorted, because only the set of March's confirmed orders a and b is asserted, not their
        // order. Their total is 1000 + 500.
        assertEquals(listOf("a", "b"), confirmed.items.map { it.deal.projectUuid }.sorted())
        assertEquals(1500.0, confirmed.totalAmount, 0.001)
        val brand = statisticsOrderDrilldown(
            march,
            StatisticsOrderPeriod.Month("2025-03"),
            StatisticsOrderMetric.ConfirmedOrders,
            template,
            receipts,
            StatisticsOrderDimensionFilter(StatisticsOrderDimension.Brand, "甲"),
        )
        // Filtering by brand 甲 leaves only deal a's 1000.
        assertEquals(listOf(1000.0), brand.items.map { it.amount })
    }
}
