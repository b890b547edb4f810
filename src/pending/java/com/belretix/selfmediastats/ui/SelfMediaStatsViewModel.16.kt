package com.belretix.selfmediastats.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.membership.beginRedemptionSubmission
import com.belretix.selfmediastats.membership.membershipRecordsLoaded
import com.belretix.selfmediastats.membership.redemptionFailed
import com.belretix.selfmediastats.membership.redemptionSucceeded
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import com.belretix.selfmediastats.sync.cloudSyncBusinessCode
import com.belretix.selfmediastats.sync.cloudSyncRetryAfterSeconds
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(application: Application) : ViewModel() {
    private val appContext: Context = application.applicationContext
    private val sessionStore = SessionStore(appContext)
    private val mutableMembershipCodeRedemptionState = MutableStateFlow(MembershipCodeRedemptionUiState())
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())
    private var membershipCodeRedemptionJob: Job? = null
    private val ledgerLimit = MutableStateFlow(sessionStore.readLedgerQuota())

    fun redeemMembershipCode() {
        val draft = mutableMembershipCodeRedemptionState.value
        if (!draft.canSubmit) return
        // Reusing the pending key means a retry of the same submission sends the same idempotency
        // key, so the server can treat it as one redemption. A new UUID is made only when no key
        // is pending.
        val key = draft.pendingIdempotencyKey ?: UUID.randomUUID().toString()
        val nextState = draft.beginRedemptionSubmission(key)
        // beginRedemptionSubmission hands back the same instance when it declines to start, so
        // this identity check stops a second concurrent submission.
        if (nextState === draft) return
        mutableMembershipCodeRedemptionState.value = nextState
        // Code and key are read from the submitting state, so the request matches what that state
        // recorded.
        val code = requireNotNull(nextState.pendingCanonicalCode)
        val safeKey = requireNotNull(nextState.pendingIdempotencyKey)
        membershipCodeRedemptionJob = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val result = api.redeemProWithCode(code, safeKey)
                // The account may have changed while the call was suspended. The check is repeated
                // after every call before any state is written.
                requireCurrentAccountScope(work)
                // Success is recorded before the refreshes, so their failures can never turn it
                // into a failure.
                mutableMembershipCodeRedemptionState.value =
                    mutableMembershipCodeRedemptionState.value.redemptionSucceeded(result)
                // The follow-up refreshes fail on their own without failing the redemption.
                try {
                    requireCurrentAccountScope(work)
                    val entitlement = api.entitlement()
                    requireCurrentAccountScope(work)
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                        hasLoadedEntitlement = true,
                        entitlement = entitlement,
                        accountError = null
                    )
                    ledgerLimit.value = entitlement.ledgerLimit
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (throwable: Throwable) {
                    // Errors from work started under another account are dropped rather than
                    // shown.
                    if (isCurrentAccountScope(work)) {
                        mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                            accountError = "会员身份暂不可用"
                        )
                    }
                }
                try {
                    requireCurrentAccountScope(work)
                    val page = api.membershipRecords()
                    requireCurrentAccountScope(work)
                    // append = false replaces the record list with the first page.
                    mutableMembershipCenterState.value = membershipRecordsLoaded(
                        state = mutableMembershipCenterState.value,
                        page = page,
                        append = false
                    )
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (throwable: Throwable) {
                    if (isCurrentAccountScope(work)) {
                        mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                            recordError = "订阅与支付记录暂不可用"
                        )
                    }
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCodeRedemptionState.value =
                        mutableMembershipCodeRedemptionState.value.redemptionFailed(
                            businessCode = throwable.cloudSyncBusinessCode(),
                            retryAfterSeconds = throwable.cloudSyncRetryAfterSeconds()
                        )
                }
            }
        }
        // A null job means the work never started, so the submitting state is ended here with a
        // failure that has no business code.
        if (membershipCodeRedemptionJob == null) {
            mutableMembershipCodeRedemptionState.value =
                mutableMembershipCodeRedemptionState.value.redemptionFailed(
                    businessCode = null,
                    retryAfterSeconds = null
                )
        }
    }
}
