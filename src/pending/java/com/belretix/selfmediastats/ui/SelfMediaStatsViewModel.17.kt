package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.membership.beginMembershipLoad
import com.belretix.selfmediastats.membership.clearRedemptionDraft
import com.belretix.selfmediastats.membership.membershipLoadFailed
import com.belretix.selfmediastats.membership.membershipSectionsLoaded
import com.belretix.selfmediastats.membership.redemptionCountdownTicked
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(
    context: Context
) : ViewModel() {
    /**
     * The application context is kept because the ViewModel can outlive the caller's context.
     */
    private val appContext: Context = context.applicationContext
    private val sessionStore = SessionStore(appContext)
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())
    private val mutableMembershipCodeRedemptionState = MutableStateFlow(MembershipCodeRedemptionUiState())

    private var membershipCodeRedemptionJob: Job? = null
    fun tickMembershipRedemptionCountdown() {
        mutableMembershipCodeRedemptionState.value =
            redemptionCountdownTicked(mutableMembershipCodeRedemptionState.value)
    }

    fun clearMembershipRedemptionDraft() {
        // Cancelled first so a pending redemption cannot write into the cleared draft.
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value =
            clearRedemptionDraft(mutableMembershipCodeRedemptionState.value)
    }

    fun refreshMembershipCenter() {
        // Skips a refresh while one is loading, so two loads never race on the same state.
        if (mutableMembershipCenterState.value.isLoading) return
        mutableMembershipCenterState.value = beginMembershipLoad(mutableMembershipCenterState.value)
        val started = launchAccountScopedWork { work ->
            // Loads one section; its failure becomes a failed Result instead of aborting the whole refresh.
            suspend fun <T> capture(block: suspend () -> T): Result<T> =
                try {
                    requireCurrentAccountScope(work)
                    val value = block()
                    // Checked again after the call, since the account can change while the load is
                    // suspended.
                    requireCurrentAccountScope(work)
                    Result.success(value)
                } catch (error: CancellationException) {
                    // Cancellation must propagate rather than be stored as a failed section, or a
                    // cancelled refresh would still publish its results.
                    throw error
                } catch (error: Throwable) {
                    Result.failure(error)
                }

            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                // Sections load one after another; each failure is captured alone, so one bad
                // section still lets the others show.
                val catalogResult = capture { api.membership.loadCatalog() }
                val entitlementResult = capture { api.membership.loadEntitlement() }
                val newUserOfferResult = capture { api.membership.loadNewUserOffer() }
                val subscriptionResult = capture { api.membership.loadSubscriptionStatus() }
                val recordsResult = capture { api.membership.loadRecords() }
                // Final check before writing, so results fetched for an earlier account never
                // overwrite the current account's state.
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value = membershipSectionsLoaded(
                    mutableMembershipCenterState.value,
                    catalogResult,
                    entitlementResult,
                    newUserOfferResult,
                    subscriptionResult,
                    recordsResult
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // A failure from work whose account is no longer current is dropped rather than
                // shown to the new account.
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = membershipLoadFailed(
                        mutableMembershipCenterState.value,
                        error.toUserFacingMessage("会员信息加载失败，请稍后重试")
                    )
                }
            }
        }
        // Null means no work was started, so the load begun above is ended here with a sign-in
        // message.
        if (started == null) {
            mutableMembershipCenterState.value =
                membershipLoadFailed(mutableMembershipCenterState.value, "请先登录账号")
        }
    }

}
