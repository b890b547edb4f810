package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.beginMembershipSubmission
import com.belretix.selfmediastats.membership.clearMembershipPaymentResult
import com.belretix.selfmediastats.membership.membershipOrderReceived
import com.belretix.selfmediastats.membership.membershipPointsRedeemed
import com.belretix.selfmediastats.membership.membershipSubmissionFailed
import com.belretix.selfmediastats.membership.membershipSubscriptionUpdated
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(private val appContext: Context) : ViewModel() {
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())
    private val sessionStore = SessionStore(appContext)
    private var membershipPaymentPollingJob: Job? = null

    fun clearMembershipPaymentResult() {
        // Polling is stopped before the payment result is cleared.
        membershipPaymentPollingJob?.cancel()
        membershipPaymentPollingJob = null
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.clearMembershipPaymentResult()
    }

    fun cancelMembershipOrder() {
        val currentOrder = mutableMembershipCenterState.value.currentOrder ?: return
        val orderId = currentOrder.id ?: return
        // While a submission is running, further taps are ignored.
        if (mutableMembershipCenterState.value.isSubmitting) return
        // isSubmitting is set before launching, so a second call is rejected at once rather than
        // after the job starts.
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val cancelled = api.cancelOrder(orderId)
                // Checked again after the network call, so a reply that arrives after the account
                // changed is not written into the new account's state.
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipOrderReceived(cancelled)
            } catch (error: CancellationException) {
                // Cancellation is rethrown rather than caught by the Throwable branch below, so a
                // cancelled job is never shown as a failed cancellation. Kotlin's
                // CancellationException is this same class on the JVM.
                throw error
            } catch (error: Throwable) {
                // The error is shown only while the same account is active; otherwise it is
                // dropped.
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                        error.toUserFacingMessage("订单取消失败，请稍后重试"),
                    )
                }
            }
        }
        // No account-scoped work could be started: reset the membership center state.
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    fun cancelMembershipSubscription() {
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val subscription = api.cancelSubscription()
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value =
                    mutableMembershipCenterState.value.membershipSubscriptionUpdated(subscription)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                        error.toUserFacingMessage("自动续费关闭失败，请稍后重试"),
                    )
                }
            }
        }
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    fun redeemProWithPoints() {
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                // A new key is made on each call. A repeated tap after the previous one finishes
                // counts as a new redemption, not a retry.
                val idempotencyKey = UUID.randomUUID().toString()
                val redeemed = api.redeemProWithPoints(idempotencyKey)
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipPointsRedeemed(redeemed)
                // Reached only after the scope check, so no refresh is started for an account that
                // was switched out.
                refreshMembershipCenter()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                        error.toUserFacingMessage("积分兑换失败，请稍后重试"),
                    )
                }
            }
        }
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

}
