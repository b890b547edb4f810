package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.POINTS_CENTER_SUPPORTED_TASK_CODES
import com.belretix.selfmediastats.points.beginPointsLoad
import com.belretix.selfmediastats.points.beginPointsSubmission
import com.belretix.selfmediastats.points.pointsActionCompleted
import com.belretix.selfmediastats.points.pointsActionFailed
import com.belretix.selfmediastats.points.pointsLoaded
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel private constructor(
    context: Context,
    app: Context,
    private val sessionStore: SessionStore,
    private val localRepository: LocalRepository,
    private val exportStore: ListExportStore,
    private val playReminderScheduler: PlayReminderScheduler,
) : ViewModel() {
    private val appContext: Context = app
    private val mutablePointsCenterState = MutableStateFlow(PointsCenterUiState())

    /**
     * Reloads the points summary for the current account. The summary from the UI state
     * is kept when no session or points service is available.
     */
    fun refreshPointsCenter() {
        if (mutablePointsCenterState.value.isLoading) return
        mutablePointsCenterState.value = beginPointsLoad(mutablePointsCenterState.value)
        // A null result means no work was launched; see the reset after this block.
        val started = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val session = checkNotNull(sessionStore.readSession()) { "请先登录账号" }
                // The stored session must still belong to the account this work was started for.
                check(session.userId == work.identity.userId) { "登录已过期" }
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                // The session is read again here; with no session or no API, the summary already
                // in uiState is kept unchanged.
                val summary = if (sessionStore.readSession() == null || api == null) {
                    uiState.value.pointsSummary
                } else {
                    loadAccountPoints(api, work)
                }
                // Re-checked after the load so that a summary fetched for an account that is no
                // longer current is never written.
                requireCurrentAccountScope(work)
                mutablePointsCenterState.value = pointsLoaded(mutablePointsCenterState.value, summary)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                // Errors from work whose account is no longer current are dropped silently.
                if (isCurrentAccountScope(work)) {
                    mutablePointsCenterState.value = pointsActionFailed(
                        mutablePointsCenterState.value,
                        throwable.toUserFacingMessage("积分信息加载失败，请稍后重试"),
                    )
                }
            }
        }
        // Without this reset, the state from beginPointsLoad would stay, and the isLoading guard
        // above would block every later refresh.
        if (started == null) mutablePointsCenterState.value = PointsCenterUiState()
    }

    /**
     * Claims a supported points task for the current account and then reloads the
     * points summary. Unsupported task codes fail without a request.
     */
    fun claimPointsTask(code: String) {
        if (mutablePointsCenterState.value.isSubmitting) return
        // Checked before beginPointsSubmission, so an unsupported code sends no request and never
        // enters the submitting state.
        if (code !in POINTS_CENTER_SUPPORTED_TASK_CODES) {
            mutablePointsCenterState.value = pointsActionFailed(
                mutablePointsCenterState.value,
                "该积分任务已下线",
            )
            return
        }
        mutablePointsCenterState.value = beginPointsSubmission(mutablePointsCenterState.value)
        val started = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val session = checkNotNull(sessionStore.readSession()) { "请先登录账号" }
                check(session.userId == work.identity.userId) { "登录已过期" }
                val api = checkNotNull(HttpCloudSyncApi.from(appContext, sessionStore)) { "积分服务暂不可用" }
                val result = api.claimPointsTask(code, UUID.randomUUID().toString())
                requireCurrentAccountScope(work)
                val summary = loadAccountPoints(api, work)
                requireCurrentAccountScope(work)
                mutablePointsCenterState.value = pointsActionCompleted(
                    mutablePointsCenterState.value,
                    summary,
                    when {
                        // Zero or negative awards are reported as already claimed.
                        result.pointsAwarded > 0 -> "领取成功，获得 ${result.pointsAwarded} 积分"
                        else -> "该任务已经领取"
                    },
                )
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutablePointsCenterState.value = pointsActionFailed(
                        mutablePointsCenterState.value,
                        throwable.toUserFacingMessage("积分领取失败，请稍后重试"),
                    )
                }
            }
        }
        // Clears the submitting state when no work was launched.
        if (started == null) mutablePointsCenterState.value = PointsCenterUiState()
    }
}
