package com.belretix.selfmediastats.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.points.POINTS_CENTER_SUPPORTED_PRODUCT_IDS
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsSummary
import com.belretix.selfmediastats.points.beginPointsSubmission
import com.belretix.selfmediastats.points.pointsActionCompleted
import com.belretix.selfmediastats.points.pointsActionFailed
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(
    application: Application,
) : ViewModel() {
    private val appContext: Context = application.applicationContext

    private val sessionStore = SessionStore(appContext)
    private val mutableMembershipCodeRedemptionState = MutableStateFlow(MembershipCodeRedemptionUiState())

    private val mutablePointsCenterState = MutableStateFlow(PointsCenterUiState())

    private var membershipCodeRedemptionJob: Job? = null

    fun redeemPointsProduct(productId: String) {
        // A second call while a submission is in flight is ignored, so repeated taps never send a
        // second request.
        if (mutablePointsCenterState.value.isSubmitting) {
            return
        }
        // Unsupported product ids fail here without any network call.
        if (productId !in POINTS_CENTER_SUPPORTED_PRODUCT_IDS) {
            mutablePointsCenterState.value = pointsActionFailed(
                state = mutablePointsCenterState.value,
                message = "该积分商品已下线",
            )
            return
        }
        mutablePointsCenterState.value = beginPointsSubmission(mutablePointsCenterState.value)
        // If no work is launched, the state is replaced by a fresh one, so the submitting state
        // set above does not remain.
        launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("请先登录账号")
                val receipt = api.redeemPointsProduct(
                    productId = productId,
                    requestId = UUID.randomUUID().toString(),
                )
                // Checked again after each network call; results are written only if the check
                // passes.
                requireCurrentAccountScope(work)
                val pointsSummary = loadAccountPoints(api, work)
                requireCurrentAccountScope(work)
                mutablePointsCenterState.value = pointsActionCompleted(
                    state = mutablePointsCenterState.value,
                    summary = pointsSummary,
                    message = "兑换成功，已扣除 ${receipt.pointsSpent} 积分",
                )
                // Only this product also refreshes the membership center.
                if (productId == "pro_30d") {
                    refreshMembershipCenter()
                }
            } catch (throwable: CancellationException) {
                // Rethrown so a cancelled redemption is not reported as a failure below.
                throw throwable
            } catch (throwable: Throwable) {
                // Failures from work that no longer matches the current account scope are dropped.
                if (isCurrentAccountScope(work)) {
                    mutablePointsCenterState.value = pointsActionFailed(
                        state = mutablePointsCenterState.value,
                        message = throwable.toUserFacingMessage("积分兑换失败，请稍后重试"),
                    )
                }
            }
        } ?: run {
            mutablePointsCenterState.value = PointsCenterUiState()
        }
    }

    fun updateMembershipRedemptionCode(input: String) {
        val current = mutableMembershipCodeRedemptionState.value
        val next = com.belretix.selfmediastats.membership.redemptionInputChanged(
            state = current,
            input = input,
        )
        // Identical state means the input didn't change, so a running submission is left alone.
        if (next === current) {
            return
        }
        // Cancel any in-flight submit before publishing the changed input.
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value = next
    }

}
