/*
 * Runs the membership center flows end to end against the stub server: loading sections, paying
 * for an order, canceling auto-renew, redeeming codes and points, and claiming the new-user offer.
 * Each test signs in with its own phone number and calls the API. It then feeds the responses into
 * the reducers that produce MembershipCenterUiState, and checks both the resulting state and what
 * the server reports afterwards.
 */
package com.belretix.selfmediastats.membership

import android.app.Activity
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.cloudSyncBusinessCode
import com.belretix.selfmediastats.sync.cloudSyncRetryAfterSeconds
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubRedemptionBatch

// The membership center jobs against the stub server, through HttpCloudSyncApi as the ViewModel
// builds it and the membership reducers it feeds. Only test code marks orders paid, adds code
// batches or makes a user eligible for the new-user offer.
@RunWith(RobolectricTestRunner::class)
class MembershipCenterJobsTest {
    /**
     * A fresh idempotency key per call, so no request is taken as a retry of an earlier one.
     */
    private fun newKey() = UUID.randomUUID().toString()

    /**
     * Sets status and paidAt on the stub's order directly; the client learns of the change only
     * through later API calls.
     */
    private fun markPaid(orderId: String) = onStub {
        orders.single { it.id == orderId }.apply { status = "paid"; paidAt = now() }
    }

    @Test
    fun refreshShowsEntitlementCatalogSubscriptionAndPagedRecords() = runBlocking {
        val user = signedInOnStub("15905900001")
        val api = user.api
        // Two paid orders give two records, so a page size of 1 leaves a cursor for a second page.
        repeat(2) { markPaid(api.createOrder(MembershipProductId.ProMonth, PaymentProviderId.Alipay, newKey()).id) }

        // The reducer takes each call's Result, starting from the loading state that
        // beginMembershipLoad returns.
        val state = membershipSectionsLoaded(
            beginMembershipLoad(MembershipCenterUiState()),
            runCatching { api.catalog() },
            runCatching { api.entitlement() },
            runCatching { api.newUserProOffer() },
            runCatching { api.subscription() },
            runCatching { api.membershipRecords(limit = 1) },
        )
        assertFalse(state.isLoading)
        assertTrue(state.isEntitlementResolved)
        assertEquals(MembershipPlan.Pro, state.entitlement.plan)
        assertEquals(MembershipProductId.entries.toSet(), state.catalog.products.map { it.id }.toSet())
        assertFalse(state.catalog.products.single { it.id == MembershipProductId.ProMonthAuto }.isPublic)
        // Only one-off orders were paid, so there is no subscription.
        assertNull(state.subscription)
        assertEquals(1, state.records.size)

        // append = true adds the second page to the first instead of replacing it.
        val paged = membershipRecordsLoaded(
            beginMembershipRecordsLoad(state), api.membershipRecords(state.recordsNextCursor, 1), append = true,
        )
        assertEquals(listOf(30, 30), paged.records.map { it.durationDays })
        assertEquals(2, paged.records.map { it.id }.distinct().size)
        // No cursor after the second page means those two records were all there were.
        assertNull(paged.recordsNextCursor)
    }

    @Test
    fun orderPaidThroughTheStandInStaysUnpaidUntilTheServerReportsItPaid() = runBlocking {
        val user = signedInOnStub("15905900002")
        val api = user.api
        var state = selectMembershipProduct(MembershipCenterUiState(catalog = api.catalog()), MembershipProductId.ProYear)
        state = membershipOrderReceived(
            state.beginMembershipSubmission(),
            api.createOrder(state.selectedProduct!!.id, PaymentProviderId.Alipay, newKey()),
        )
        val launch = state.pendingAlipayPayment!!

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Under Robolectric the SDK call returns a result that the parser reads as a failure, and
        // that result also clears the pending payment.
        val sdkResult = AlipayPaymentLauncher(activity).pay(launch.orderString)
        state = alipaySdkResultReceived(state, parseAlipaySdkResult(sdkResult))
        assertTrue(state.paymentResult is MembershipPaymentResult.Failure)
        assertNull(state.pendingAlipayPayment)

        // The server still has the order unpaid, so polling turns the failure into Processing.
        state = state.membershipOrderPolled(api.order(launch.orderId))
        assertSame(MembershipPaymentResult.Processing, state.paymentResult)
        // The plan follows the server, not the SDK result.
        assertEquals(MembershipPlan.Free, api.entitlement().plan)

        markPaid(launch.orderId)
        // Once the server reports the order paid, the same poll yields Success for the product
        // that was ordered.
        state = state.membershipOrderPolled(api.order(launch.orderId))
        assertEquals(MembershipPaymentResult.Success(MembershipProductId.ProYear), state.paymentResult)
        assertEquals(MembershipPlan.Pro, api.entitlement().plan)
    }

    @Test
    fun autoRenewIsCanceledOnTheServer() = runBlocking {
        val user = signedInOnStub("15905900003")
        val api = user.api
        // Paying for an auto-renew product creates the subscription that the API then reports.
        markPaid(api.createOrder(MembershipProductId.ProMonthAuto, PaymentProviderId.Alipay, newKey()).id)
        val active = api.subscription()!!
        assertEquals(MembershipSubscriptionStatus.Active, active.status)
        assertTrue(active.canCancel)

        val state = MembershipCenterUiState(subscription = active).beginMembershipSubmission()
            .membershipSubscriptionUpdated(api.cancelSubscription())
        // The update both ends the submission and replaces the subscription with the server's
        // canceled copy.
        assertFalse(state.isSubmitting)
        assertEquals(MembershipSubscriptionStatus.Canceled, state.subscription!!.status)
        assertEquals("已关闭自动续费", state.actionMessage)
        assertEquals(MembershipSubscriptionStatus.Canceled, api.subscription()!!.status)
    }

    @Test
    fun redemptionCodeGivesProAndMalformedOrUnknownCodesAreRefused() = runBlocking {
        val user = signedInOnStub("15905900004")
        val api = user.api
        val code = "SMJ" + "ABCDEFGH" + "JKLMNP23"
        // The batch holds the code without dashes, yet the dashed canonical form sent below still
        // redeems it.
        onStub { redemptionBatches += StubRedemptionBatch("batch-${UUID.randomUUID()}", setOf(code)) }

        val malformed = redemptionInputChanged(MembershipCodeRedemptionUiState(), "SMJ-1234")
        assertFalse(malformed.canSubmit)
        // beginRedemptionSubmission returns the very same state when canSubmit is false.
        assertSame(malformed, beginRedemptionSubmission(malformed, newKey()))

        // Lower-case input of the right shape passes the local check, so only the server can
        // reject it.
        val unknown = beginRedemptionSubmission(
            redemptionInputChanged(MembershipCodeRedemptionUiState(), "smj-zzzz-zzzz-zzzz-zzzz"), newKey(),
        )
        val refused = assertThrows(IllegalStateException::class.java) {
            runBlocking { api.redeemProWithCode(unknown.pendingCanonicalCode!!, unknown.pendingIdempotencyKey!!) }
        }
        // The business code and retry delay are read off the exception to choose the message.
        val failed = redemptionFailed(unknown, refused.cloudSyncBusinessCode(), refused.cloudSyncRetryAfterSeconds())
        assertEquals("兑换码无效，请检查后重新输入", failed.errorMessage)

        val draft = beginRedemptionSubmission(
            redemptionInputChanged(MembershipCodeRedemptionUiState(), "smj abcd-efgh jklm-np23"), newKey(),
        )
        // Canonicalizing upper-cases the input, drops spaces and dashes, and regroups it as the
        // prefix followed by four groups of four.
        assertEquals("SMJ-ABCD-EFGH-JKLM-NP23", draft.pendingCanonicalCode)
        val result = api.redeemProWithCode(draft.pendingCanonicalCode!!, draft.pendingIdempotencyKey!!)
        val redeemed = redemptionSucceeded(draft, result)
        assertEquals(30, redeemed.result!!.durationDays)
        assertEquals(MembershipPlan.Pro, api.entitlement().plan)
    }

    @Test
    fun proIsRedeemedWithPointsOnlyOnceEnoughAreEarned() = runBlocking {
        val user = signedInOnStub("15905900005")
        val api = user.api
        // A new user has too few points, and the server's refusal maps to a specific message
        // rather than to the fallback.
        val refused = assertThrows(IllegalStateException::class.java) { runBlocking { api.redeemProWithPoints(newKey()) } }
        assertEquals("积分不足，无法兑换该商品", refused.toUserFacingMessage("积分兑换失败，请稍后重试"))

        // Checking in across 28 days earns enough points for the redemption.
        user.onNextDays(28) { api.checkIn() }
        val balance = api.pointsSummary().balance.total
        val redeemed = api.redeemProWithPoints(newKey())
        assertEquals(balance - redeemed.pointsSpent, redeemed.balanceAfter)
        val state = MembershipCenterUiState().beginMembershipSubmission().membershipPointsRedeemed(redeemed)
        assertEquals("已使用 ${redeemed.pointsSpent} 积分兑换 Pro", state.actionMessage)
        assertEquals(MembershipPlan.Pro, api.entitlement().plan)
    }

    @Test
    fun newUserOfferIsClaimedOnceEligible() = runBlocking {
        val phone = "15905900006"
        val user = signedInOnStub(phone)
        val api = user.api
        assertFalse(api.newUserProOffer().eligible)
        // Claiming is refused while the server reports the user as ineligible.
        assertTrue(runCatching { api.claimNewUserPro() }.isFailure)

        onStub { userByPhone(phone)!!.newUserOfferEligible = true }
        val offer = api.claimNewUserPro()
        val state = newUserProClaimed(MembershipCenterUiState().beginMembershipSubmission(), offer, api.entitlement())
        assertTrue(state.newUserOffer.claimed)
        assertEquals(MembershipPlan.Pro, state.entitlement.plan)
        assertNotNull(state.newUserOffer.expiresAt)
        // With append false, the loaded page replaces the state's records, and the claim produced
        // exactly one record.
        assertEquals("新人 Pro", membershipRecordsLoaded(state, api.membershipRecords(), false).records.single().title)
    }
}
