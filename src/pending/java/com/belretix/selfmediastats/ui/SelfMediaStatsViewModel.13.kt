package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.points.PointsActionResult
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsSummary
import com.belretix.selfmediastats.points.beginPointsSubmission
import com.belretix.selfmediastats.points.pointsActionCompleted
import com.belretix.selfmediastats.points.pointsActionFailed
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SelfMediaStatsViewModel internal constructor(
    private val appContext: Context,
    private val uiState: StateFlow<SelfMediaUiState>,
    private val pointsCenterState: MutableStateFlow<PointsCenterUiState>,
    private val sessionStore: SessionStore
) : ViewModel() {
    // Submits the daily check-in inside the current account scope and updates the points center.
    fun checkInForPoints(
        onSuccess: ((PointsActionResult, PointsSummary) -> Unit)? = null
    ) {
        // Ignores repeat taps while a submission is in flight.
        if (pointsCenterState.value.isSubmitting) return
        // Captured before launch and used for the badge and for the fallback summary.
        val stateSnapshot = uiState.value
        pointsCenterState.value = beginPointsSubmission(pointsCenterState.value)
        val submittedWork = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val currentSession = checkNotNull(sessionStore.readSession()) {
                    "请先登录账号"
                }.also { session ->
                    check(session.userId == work.identity.userId) { "登录已过期" }
                }
                val api = checkNotNull(HttpCloudSyncApi.from(appContext, sessionStore)) {
                    "积分服务暂不可用"
                }
                val result = api.checkIn()
                // Re-checked after each call that can take time, so results from a session that
                // was switched away from never reach the current account's state.
                requireCurrentAccountScope(work)
                // A "duplicate" status means today's check-in already happened, so no badge is
                // queued.
                if (result.status != "duplicate") {
                    enqueueCheckInBadgeAcquisition(stateSnapshot, result, currentSession.userId)
                }
                requireCurrentAccountScope(work)
                // A failed points reload does not fail the check-in, because the check-in already
                // succeeded on the server. Only cancellation escapes.
                val summary = try {
                    loadAccountPoints(api, work)
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Throwable) {
                    null
                }
                if (summary != null) {
                    requireCurrentAccountScope(work)
                    pointsCenterState.value = pointsActionCompleted(
                        current = pointsCenterState.value,
                        summary = summary,
                        message = if (result.status == "duplicate") {
                            "今天已经打卡过了"
                        } else {
                            "打卡成功，获得 ${result.pointsAwarded} 积分"
                        }
                    )
                    requireCurrentAccountScope(work)
                    reconcileRemindersInternal()
                    requireCurrentAccountScope(work)
                    onSuccess?.invoke(result, summary)
                } else {
                    // Points could not be reloaded: show a summary derived from the check-in result.
                    requireCurrentAccountScope(work)
                    val optimisticSummary = pointsSummaryAfterSuccessfulCheckIn(
                        current = stateSnapshot.pointsSummary,
                        result = result
                    )
                    pointsCenterState.value = pointsActionCompleted(
                        current = pointsCenterState.value,
                        summary = optimisticSummary,
                        message = if (result.status == "duplicate") {
                            "今天已经打卡过了，积分明细暂未刷新"
                        } else {
                            "打卡成功，积分明细暂未刷新，请稍后重试"
                        }
                    )
                    reconcileRemindersInternal()
                    onSuccess?.invoke(result, optimisticSummary)
                }
            } catch (cause: CancellationException) {
                // Cancellation is rethrown rather than shown as a check-in error.
                throw cause
            } catch (cause: Throwable) {
                // The error is shown only if the same account is still active.
                if (isCurrentAccountScope(work)) {
                    pointsCenterState.value = pointsActionFailed(
                        pointsCenterState.value,
                        cause.toUserFacingMessage("签到失败，请稍后重试")
                    )
                }
            }
        }
        // If no work was launched, reset the points state so the isSubmitting flag set above does
        // not stay on and block every later check-in.
        if (submittedWork == null) {
            pointsCenterState.value = PointsCenterUiState()
        }
    }

}
