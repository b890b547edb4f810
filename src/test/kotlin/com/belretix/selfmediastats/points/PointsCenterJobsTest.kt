/*
 * Checks the points center against the stub server: a day's check-in, a claimable task, redeeming
 * a product for membership, and reading the whole ledger back through the cache. It also runs one
 * pure rule check with no server. The first test drives HttpCloudSyncApi directly. It feeds each
 * summary through the UI state steps beginPointsLoad, pointsLoaded, beginPointsSubmission and
 * pointsActionCompleted, in the order the screen uses them.
 */
package com.belretix.selfmediastats.points

import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.sync.signedInOnStub
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The points center jobs against the stub server, through HttpCloudSyncApi and
// AccountCloudRepository as the app builds them. Points come only from check-ins and tasks.
@RunWith(RobolectricTestRunner::class)
class PointsCenterJobsTest {
    @Test
    fun checkInTaskClaimProductRedeemAndTheWholeLedger() = runBlocking {
        val user = signedInOnStub("15905900011")
        val api = user.api
        assertEquals("checked_in", api.checkIn().status)
        // A second check-in on the same server day is reported as duplicate and, as the total of 1
        // below shows, earns nothing more.
        assertEquals("duplicate", api.checkIn().status)

        // Marking the first import complete is what makes that task claimable; exactly one
        // claimable task is then expected.
        api.markFirstImportCompleted(user.userId)
        val loaded = pointsLoaded(beginPointsLoad(PointsCenterUiState()), api.pointsSummary())
        assertEquals(1, loaded.summary.balance.total)
        assertTrue(loaded.summary.checkIn.checkedInToday)
        val task = loaded.claimableTasks.single()
        assertEquals("firstImportCompleted", task.code)
        // Each claim and each redemption carries a fresh UUID as its request key.
        val claimed = api.claimPointsTask(task.code, UUID.randomUUID().toString())
        assertEquals(task.points, claimed.pointsAwarded)
        val afterClaim = pointsActionCompleted(beginPointsSubmission(loaded), api.pointsSummary(), "领取成功")
        assertEquals(1 + task.points, afterClaim.summary.balance.total)
        assertTrue(afterClaim.claimableTasks.isEmpty())

        // 101 check-ins and the claim fill more than one ledger page of 100.
        user.onNextDays(100) { api.checkIn() }
        val summary = api.pointsSummary()
        // Exactly one product on the server must be one the points center supports.
        val product = summary.products.single { it.id in POINTS_CENTER_SUPPORTED_PRODUCT_IDS }
        val redeemed = api.redeemPointsProduct(product.id, UUID.randomUUID().toString())
        assertEquals(summary.balance.total - product.points, redeemed.balanceAfter)
        assertEquals(MembershipPlan.Pro, api.entitlement().plan)

        user.accountCloud.refreshPointsLedger(user.userId)
        val ledger = user.cache.pointsLedger(user.userId).first()
        // 103 entries: 101 check-ins, the task claim and the redemption. The newest entry, the
        // redemption, comes first.
        assertEquals(103, ledger.size)
        assertEquals(redeemed.balanceAfter, ledger.first().balanceAfter)
        assertEquals(ledger.size, ledger.map { it.id }.distinct().size)
    }

    @Test
    fun aBrokenStreakPreviewsTheFirstDayOfANewStreak() {
        val today = LocalDate.of(2026, 12, 18)
        val lastCheckIn = today.minusDays(3).toString()
        // The last check-in was three days before today with a streak of 5, so the streak is
        // broken. The preview must equal what a real check-in that day awards and the streak day
        // it counts as.
        val preview = LocalPointsRules.summaryFor(emptyList(), false, lastCheckIn, 5, today = today).checkIn
        val checkIn = LocalPointsRules.completeCheckIn(lastCheckIn, 5, 0, emptySet(), today)
        assertEquals(checkIn.pointsAwarded, preview.todayPoints)
        assertEquals(checkIn.consecutiveDays, preview.roundDay)
    }
}
