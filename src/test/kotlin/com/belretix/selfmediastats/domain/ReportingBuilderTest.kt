/*
 * Checks two report builders. ReportingBuilder groups a ledger's live deals by confirmation date
 * and its live receipts by received date into historical totals, month and year summaries,
 * breakdowns and rankings. StatisticsBuilder works from deals alone and treats a settled deal that
 * has a settlement date as its own receipt. Trashed deals, deleted receipts and receipts of
 * trashed deals stay out of the totals checked here.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.Receipt
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReportingBuilderTest {
    private val zone = ZoneOffset.UTC
    private val paid = Deal(ledgerId = "L", projectUuid = "a", brand = "BrandA", amount = 1000.0, rebateRate = 0.1, primaryCategoryId = "c1", cooperationAt = Instant.parse("2024-03-10T12:00:00Z"))
    private val barter = Deal(ledgerId = "L", projectUuid = "b", brand = "BrandB", amount = 500.0, contentFormat = "置换", cooperationAt = Instant.parse("2024-05-02T12:00:00Z"))
    private val trashed = Deal(ledgerId = "L", projectUuid = "c", amount = 9999.0, trashedAt = Instant.parse("2024-03-20T00:00:00Z"), cooperationAt = Instant.parse("2024-03-11T12:00:00Z"))
    /**
     * With no cooperationAt this deal has no confirmation month, so it lands in
     * unassignedConfirmationDeals.
     */
    private val undated = Deal(ledgerId = "L", projectUuid = "d", amount = 200.0)
    private val receipts = listOf(
        Receipt(ledgerId = "L", projectUuid = "a", amount = 400.0, receivedAt = LocalDate.of(2024, 4, 5)),
        Receipt(ledgerId = "L", projectUuid = "a", amount = 500.0, receivedAt = LocalDate.of(2025, 1, 10)),
        Receipt(ledgerId = "L", projectUuid = "a", amount = 70.0, receivedAt = LocalDate.of(2024, 4, 6), deletedAt = Instant.EPOCH),
        Receipt(ledgerId = "L", projectUuid = "c", amount = 50.0, receivedAt = LocalDate.of(2024, 3, 12)),
    )
    private val categories = listOf(CategoryOption(id = "c1", ledgerId = "L", level = 1, name = "平台甲"))

    @Test
    fun ledgerReportKeysMonthsByConfirmationAndReceiptDates() {
        val snapshot = ReportingBuilder.build("L", listOf(paid, barter, trashed, undated), receipts, LedgerTemplate.SelfMedia, categories, zone)
        // Month keys come from confirmation dates and receipt dates alike, newest first; the
        // newest key exists only because of a receipt.
        assertEquals(listOf("2025-01", "2024-05", "2024-04", "2024-03"), snapshot.months.map { it.key })
        assertEquals(listOf("2025", "2024"), snapshot.years.map { it.year })
        assertTrue(snapshot.years.all { it.months.size == 12 })
        assertEquals(listOf(undated), snapshot.unassignedConfirmationDeals)
        // Overview: live deals and receipts only; a barter deal is expected to bring in nothing.
        with(snapshot.historical) {
            assertEquals(1700.0, totalOrderIncome, 0.001)
            assertEquals(900.0, totalActualIncome, 0.001)
            // Expected actual income is the amount less the rebate: 1000 × (1 − 0.1) = 900 for
            // paid, plus 200 for undated, plus 0 for barter.
            assertEquals(1100.0, totalExpectedActualIncome, 0.001)
            assertEquals(3, totalConfirmedOrders)
        }
        val march = snapshot.month("2024-03")!!
        assertEquals(listOf(paid), march.confirmationDeals)
        // Actual income counts receipts dated in the month, and the 50 received in March belongs
        // to the trashed deal, so the total is 0.
        assertEquals(0.0, march.actualIncome, 0.001)
        // confirmedReceivedAmount follows the deals confirmed in March and collects paid's 400 and
        // 500 whenever they arrived, which leaves pendingIncome at 900 − 900 = 0.
        assertEquals(900.0, march.confirmedReceivedAmount, 0.001)
        assertEquals(0.0, march.pendingIncome, 0.001)
        val april = snapshot.month("2024-04")!!
        assertEquals(400.0, april.actualIncome, 0.001)
        assertEquals(1, april.receivedOrderCount)

        val year = snapshot.year("2024")!!.summary
        assertEquals(listOf(barter, paid), year.confirmationDeals)
        assertEquals(1500.0, year.amountFor(ReportAmountBasis.Order), 0.001)
        // The 900 includes the 500 received in the following year, so the Actual basis counts
        // money for deals confirmed in the year, not money received in it.
        assertEquals(900.0, year.amountFor(ReportAmountBasis.Actual), 0.001)
        // A deal with no primary category is grouped under "未填写".
        assertEquals(listOf(CategoryBreakdown("平台甲", 1, 1000.0), CategoryBreakdown("未填写", 1, 500.0)), year.platformBreakdown(ReportAmountBasis.Order))
        // Under Actual the barter deal earns nothing and drops out of the ranking.
        assertEquals(listOf(IncomeRanking("BrandA", "", 900.0)), year.incomeRanking(ReportAmountBasis.Actual))
        // visibleMonths lists the year's months up to the given date, oldest first, keeping empty
        // months and leaving out the later month that has data.
        assertEquals((1..4).map { "2024-0$it" }, snapshot.visibleMonths(LocalDate.of(2024, 4, 15)).map { it.key })

        // Building fails when a deal belongs to a ledger other than the one requested.
        assertTrue(runCatching { ReportingBuilder.build("other", listOf(paid), emptyList(), LedgerTemplate.SelfMedia, emptyList(), zone) }.isFailure)
    }

    @Test
    fun dealOnlyStatisticsUseSettledDealsAsReceipts() {
        val settled = Deal(amount = 1000.0, settlementStatus = "是", settlementDate = LocalDate.of(2024, 6, 20), cooperationAt = Instant.parse("2024-06-01T12:00:00Z"))
        val unsettled = Deal(amount = 300.0, settlementStatus = "否", cooperationAt = Instant.parse("2024-06-05T12:00:00Z"))
        val swapped = Deal(amount = 800.0, contentFormat = "置换", cooperationAt = Instant.parse("2024-05-01T12:00:00Z"))
        val undatedSettlement = Deal(amount = 100.0, settlementStatus = "是", cooperationAt = Instant.parse("2024-05-03T12:00:00Z"))
        val binned = Deal(amount = 5000.0, trashedAt = Instant.EPOCH, cooperationAt = Instant.parse("2024-06-02T12:00:00Z"))
        val stats = StatisticsBuilder.build(listOf(settled, unsettled, swapped, undatedSettlement, binned), zone)

        // The trashed deal's 5000 is left out: 1000 + 300 + 800 + 100 = 2200.
        assertEquals(2200.0, stats.totalAmount, 0.001)
        // The settled deal without a settlementDate is not counted as received.
        assertEquals(1000.0, stats.totalReceivedAmount, 0.001)
        // Only the deal still awaiting cash counts as unsettled.
        assertEquals(300.0, stats.unsettledAmount, 0.001)
        // Pending per month comes from each deal's finance, so the undated settled deal still owes 100.
        assertEquals(
            listOf(MonthlyRevenue("2024-06", 1300.0, 1000.0, 2, pendingAmount = 300.0), MonthlyRevenue("2024-05", 900.0, 0.0, 2, pendingAmount = 100.0)),
            stats.monthlyRevenue,
        )
        // The count of 4 covers every live deal, including the barter and unsettled ones.
        assertEquals(listOf(YearlyRevenue("2024", 2200.0, 1000.0, 4)), stats.yearlyRevenue)
        val june = stats.monthlyAnalyses.first()
        // Daily points are keyed by settlement date, not by cooperation date.
        assertEquals(listOf(DailyRevenue("2024-06-20", 1000.0, 1)), june.dailyTrend)
        assertEquals(listOf("2024-06", "2024-05"), june.monthComparison.map { it.month })
        // Each month is compared only with itself and earlier months, so the oldest month lists
        // just itself.
        assertEquals(listOf("2024-05"), stats.monthlyAnalyses.last().monthComparison.map { it.month })
    }
}
