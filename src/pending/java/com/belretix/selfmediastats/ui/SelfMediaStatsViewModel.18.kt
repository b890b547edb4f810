package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.membership.beginMembershipRecordsLoad
import com.belretix.selfmediastats.membership.beginMembershipSubmission
import com.belretix.selfmediastats.membership.founderMembershipUnavailable
import com.belretix.selfmediastats.membership.membershipOrderReceived
import com.belretix.selfmediastats.membership.membershipRecordsLoadFailed
import com.belretix.selfmediastats.membership.membershipRecordsLoaded
import com.belretix.selfmediastats.membership.membershipSubmissionFailed
import com.belretix.selfmediastats.membership.selectMembershipProduct
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import com.belretix.selfmediastats.sync.cloudSyncBusinessCode
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(
    context: Context,
    private val sessionStore: SessionStore,
) : ViewModel() {

    /**
     * Keep the application context, not the caller's, since this ViewModel can outlive it.
     */
    private val appContext: Context = context.applicationContext
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())

    fun loadMoreMembershipRecords() {
        // A null cursor means no further page, so there is nothing to load.
        val cursor = mutableMembershipCenterState.value.recordsNextCursor ?: return
        // Only one page load runs at a time.
        if (mutableMembershipCenterState.value.isLoadingMoreRecords) return
        mutableMembershipCenterState.value = beginMembershipRecordsLoad(mutableMembershipCenterState.value)
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val page = api.membershipRecords(cursor)
                // The request may finish after the account scope changed; checking again keeps one
                // account's records out of another's state.
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value =
                    membershipRecordsLoaded(mutableMembershipCenterState.value, page, true)
            } catch (e: CancellationException) {
                // Rethrow cancellation so the coroutine actually stops and a cancelled load is
                // never shown as a failure.
                throw e
            } catch (error: Throwable) {
                // Errors from a stale account scope are dropped, so they never overwrite the
                // current account's state.
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = membershipRecordsLoadFailed(
                        mutableMembershipCenterState.value,
                        error.toUserFacingMessage("会员记录加载失败，请稍后重试"),
                    )
                }
            }
        }
        // No work could be started for the current account: reset the membership center.
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    fun selectMembershipProduct(productId: MembershipProductId) {
        mutableMembershipCenterState.value =
            selectMembershipProduct(mutableMembershipCenterState.value, productId)
    }

    fun createMembershipOrder(provider: PaymentProviderId) {
        val productId = mutableMembershipCenterState.value.selectedProduct?.id ?: return
        // Ignore repeat taps while an order is being submitted.
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = beginMembershipSubmission(mutableMembershipCenterState.value)
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                // A new random UUID string is passed on every call.
                val order = api.createOrder(productId, provider, UUID.randomUUID().toString())
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value =
                    membershipOrderReceived(mutableMembershipCenterState.value, order)
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                // A full founder quota is handled separately below; every other error is shown as
                // a normal submission failure.
                if (error.cloudSyncBusinessCode() != "FOUNDER_SLOTS_FULL") {
                    if (isCurrentAccountScope(work)) {
                        mutableMembershipCenterState.value = membershipSubmissionFailed(
                            mutableMembershipCenterState.value,
                            error.toUserFacingMessage("订单创建失败，请稍后重试"),
                        )
                    }
                    return@launchAccountScopedWork
                }
                if (!isCurrentAccountScope(work)) return@launchAccountScopedWork
                // Founder slots are gone: refresh the catalog, falling back to the one already shown.
                val latestCatalog = runCatching {
                    requireCurrentAccountScope(work)
                    HttpCloudSyncApi.from(appContext, sessionStore)?.catalog()
                }.getOrNull() ?: mutableMembershipCenterState.value.catalog
                // The catalog request can outlive the account scope, so check again before
                // writing.
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value = founderMembershipUnavailable(
                    mutableMembershipCenterState.value,
                    latestCatalog,
                )
            }
        }
        // Same reset as in loadMoreMembershipRecords when no work could start.
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }
}
