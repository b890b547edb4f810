/*
 * Tests the membership center against the stub server through ProApp, signed in with one fixed
 * phone number. The block handed to ProApp switches on this class's test method names to seed
 * server state: a paid auto-renew order, a code batch, five recorded redemption failures or
 * new-user offer eligibility. Each test drives the UI, then reads the stub's records through
 * onStub. Only test code marks an order paid, so a purchase made through the UI stays unpaid.
 */
package com.belretix.selfmediastats.ui.pro

import androidx.lifecycle.ViewModelProvider
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.ui.SelfMediaStatsViewModel
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import java.util.UUID
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubRedemptionBatch

// The membership center from the app's start against the stub server. Only test code marks an
// order paid or adds a code batch; the Alipay stand-in answers unpaid.
@RunWith(RobolectricTestRunner::class)
class ProMembershipUiJobsTest {
    /**
     * The branch strings equal this class's test method names. A test with no branch gets no extra
     * server state.
     */
    private val app = ProApp("15905909101") { test ->
        when (test) {
            "autoRenewIsCancelled" -> {
                val order = api.createOrder(MembershipProductId.ProMonthAuto, PaymentProviderId.Alipay, UUID.randomUUID().toString())
                // The order is paid directly in the stub, so the center finds an active
                // auto-renewing plan.
                onStub { orders.single { it.id == order.id }.apply { status = "paid"; paidAt = now() } }
            }
            "aMalformedCodeIsRefusedAndAValidCodeRedeemed" -> onStub { redemptionBatches += StubRedemptionBatch("ui-b1", setOf(CODE)) }
            "aRateLimitedRedemptionCountsDown" -> onStub { repeat(5) { users.getValue(userId).redemptionFailures += now() } }
            "theNewUserOfferIsClaimed", "aDeferredNewUserOfferStaysHiddenThatDay" -> onStub { users.getValue(userId).newUserOfferEligible = true }
        }
    }

    @get:Rule
    val rules = app.rules

    private fun openMembershipCenter() {
        app.openMineTab()
        // The benefit entry on the personal center opens the membership center.
        app.tapTag("personal_center_benefit")
        app.waitFor("会员中心")
    }

    @Test
    fun buyingAPlanThroughTheAlipayStandInEndsUnpaid() {
        openMembershipCenter()
        app.tap("Pro 年卡", substring = true)
        // The first toggleable node is ticked before the purchase button is tapped.
        app.click(isToggleable())
        app.tap("立即开通", substring = true)
        app.waitFor("支付未完成")
        // single() also asserts that the purchase created exactly one order for this user.
        val order = onStub { orders.single { it.userId == app.user.userId } }
        assertNotEquals("paid", order.status)
    }

    @Test
    fun theNewUserOfferIsClaimed() {
        app.waitFor("新用户专享 Pro 体验")
        app.tap("立即领取")
        // The claim must reach the server before the center is opened.
        app.until { onStub { users.getValue(app.user.userId).newUserOfferClaimedAt } != null }
        openMembershipCenter()
        app.waitFor("当前：Pro 会员")
        assertTrue(app.compose.onAllNodes(hasText("新用户专享 Pro 体验")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aDeferredNewUserOfferStaysHiddenThatDay() {
        app.waitFor("新用户专享 Pro 体验")
        app.tap("稍后再说")
        app.until { app.compose.onAllNodes(hasText("新用户专享 Pro 体验")).fetchSemanticsNodes().isEmpty() }
        // Started again the same day, the app has the offer but keeps the prompt hidden.
        app.compose.activityRule.scenario.recreate()
        openMembershipCenter()
        // The view model's state must report the offer as eligible, proving the app knows of the
        // offer while its prompt stays hidden.
        app.until { ViewModelProvider(app.compose.activity)[SelfMediaStatsViewModel::class.java].membershipCenterState.value.newUserOffer.eligible }
        assertTrue(app.compose.onAllNodes(hasText("新用户专享 Pro 体验")).fetchSemanticsNodes().isEmpty())
        // Deferring must not claim the offer.
        assertNull(onStub { users.getValue(app.user.userId).newUserOfferClaimedAt })
    }

    @Test
    fun autoRenewIsCancelled() {
        openMembershipCenter()
        app.tap("取消自动续费")
        app.waitFor("已取消自动续费", substring = true)
        assertNotNull(onStub { orders.single { it.userId == app.user.userId }.subscriptionCanceledAt })
    }

    @Test
    fun aMalformedCodeIsRefusedAndAValidCodeRedeemed() {
        openMembershipCenter()
        app.tap("使用兑换码")
        // A malformed code must leave the redeem button disabled.
        app.type(0, "SMJ-123")
        app.compose.onAllNodes(hasText("立即兑换") and hasClickAction())[0].assertIsNotEnabled()
        // The code is typed in lowercase and must still redeem.
        app.type(0, CODE.lowercase())
        app.tap("立即兑换")
        app.waitFor("兑换成功")
        assertTrue(onStub { codeRedemptions.any { it.userId == app.user.userId } })
    }

    @Test
    fun aRateLimitedRedemptionCountsDown() {
        openMembershipCenter()
        app.tap("使用兑换码")
        app.type(0, CODE.lowercase())
        app.tap("立即兑换")
        app.waitFor("秒后重试", substring = true)
        fun secondsLeft() = app.compose.onAllNodes(hasText("秒后重试", substring = true)).fetchSemanticsNodes()
            .firstNotNullOfOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.firstNotNullOfOrNull { it.text.substringBefore(" 秒").toIntOrNull() } }
        // The !! fails the test if no countdown number shows.
        val first = secondsLeft()!!
        // Each second the countdown ticks down; the code typed stays.
        app.until { secondsLeft()?.let { it < first } == true }
        // The code typed before the countdown must still be in the field.
        assertTrue(app.compose.onAllNodes(hasText("SMJ", substring = true)).fetchSemanticsNodes().isNotEmpty())
    }

    private companion object {
        /**
         * The batch is seeded with this code, and the tests type its lowercase form.
         */
        const val CODE = "SMJ" + "ABCDEFGHJKLMNPQR"
    }
}
