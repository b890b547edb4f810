/*
 * Checks the workbench summary built from deals at a fixed instant in UTC. It covers the counts of
 * active, overdue and soon-due deals, the order total, the ranked blocker list, and the delivery
 * countdown with its fallback date.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WorkbenchSummaryTest {
    private val now = Instant.parse("2024-06-10T00:00:00Z")
    private val zone = ZoneOffset.UTC

    @Test
    fun summaryCountsActiveDealsAndRanksOverdueFirst() {
        // A deadline an hour before now makes this deal overdue even though its stage was set by
        // hand.
        val overdue = Deal(brand = "overdue", workflowStage = "manual_in_progress", deadlineAt = now.minusSeconds(3_600), amount = 1000.0, publishUrl = "https://x")
        val dueSoon = Deal(brand = "soon", deadlineDate = LocalDate.of(2024, 6, 16), amount = 200.0)
        val later = Deal(brand = "later", deadlineDate = LocalDate.of(2024, 6, 30), amount = 300.0)
        val delivered = Deal(brand = "delivered", workflowStage = "execution_completed", amount = 400.0)
        val archived = Deal(brand = "archived", workflowStage = "archived", amount = 5000.0)
        // The input is shuffled, so the blocker order has to come from ranking, not from list
        // position.
        val summary = buildWorkbenchSummary(listOf(later, delivered, archived, dueSoon, overdue), now, zone, maxBlockers = 3)

        // Only the archived deal is left out of the counts and of totalOrderAmount: 1000 + 200 +
        // 300 + 400 = 1900.
        assertEquals(4, summary.inProgressCount)
        assertEquals(1, summary.overdueCount)
        assertEquals(1, summary.dueWithinSevenDaysCount)
        assertEquals(1, summary.pendingPaymentCount)
        assertEquals(1900.0, summary.totalOrderAmount, 0.001)
        // Overdue, then due soon, then open deals by deadline; the delivered one is trimmed away.
        assertEquals(listOf("overdue", "soon", "later"), summary.blockers.map { it.deal.brand })
        // 2024-06-17 23:59 is past the seven-day window.
        assertFalse(dueSoon.copy(deadlineDate = LocalDate.of(2024, 6, 17)).toFlowCard(now, zone).isDueSoon)
    }

    @Test
    fun countdownRunsToDeadlineOrFallbackAndPadsParts() {
        val ahead = deliveryCountdownStateFor(Deal(deadlineAt = now.plus(Duration.parse("P1DT2H5M30S"))), now, zone)
        // Each part is zero-padded to two digits, and the 30 seconds are dropped.
        assertEquals(listOf("01", "02", "05"), listOf(ahead.days, ahead.hours, ahead.minutes))
        assertFalse(ahead.isAfterDelivery)
        // No deadline, publish or settlement date: createdAt + 3 days.
        val fallback = deliveryCountdownStateFor(Deal(createdAt = now.minus(Duration.ofDays(4))), now, zone)
        assertEquals(now.minus(Duration.ofDays(1)), fallback.deliveryAt)
        // After delivery the parts measure the time since deliveryAt, here one day.
        assertEquals(listOf("01", "00", "00"), listOf(fallback.days, fallback.hours, fallback.minutes))
        assertTrue(fallback.isAfterDelivery)
    }
}
