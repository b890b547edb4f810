package com.belretix.selfmediastats.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipOrderStatus
import com.belretix.selfmediastats.membership.founderMembershipUnavailable
import com.belretix.selfmediastats.membership.membershipOrderPolled
import com.belretix.selfmediastats.membership.membershipPaymentConfirmationTimedOut
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(app: Application) : ViewModel() {
    private val appContext: Context = app.applicationContext
    private val sessionStore = SessionStore(app)

    private val mutableMembershipCenterState =
        MutableStateFlow(MembershipCenterUiState())
    private val ledgerLimit = MutableStateFlow(MembershipLedgerLimitDefaultEntries)
    private var membershipPaymentPollingJob: Job? = null

    // Polls the order status every two seconds, up to 30 times; once the order is paid the
    // entitlement is reloaded to update the ledger limit.
    private fun startMembershipPaymentConfirmation(orderId: String) {
        // Cancelling the earlier poll keeps a single order under confirmation, so two loops never
        // write the membership state at once.
        membershipPaymentPollingJob?.cancel()
        membershipPaymentPollingJob = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                // Delays alone add up to at least 60 seconds (30 × 2 s), plus the time of each
                // request.
                repeat(30) {
                    delay(2_000)
                    requireCurrentAccountScope(work)
                    // A failed status request only skips this attempt.
                    val order = try {
                        api.order(orderId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        return@repeat
                    }
                    // Re-checked after every suspension so results from a switched account are
                    // dropped, not written.
                    requireCurrentAccountScope(work)
                    mutableMembershipCenterState.value =
                        mutableMembershipCenterState.value.membershipOrderPolled(order)
                    if (order.errorCode == "FOUNDER_SLOTS_FULL") {
                        requireCurrentAccountScope(work)
                        // If the catalog refresh fails, the catalog already shown is kept.
                        val latestCatalog = runCatching { api.catalog() }
                            .getOrElse { mutableMembershipCenterState.value.catalog }
                        requireCurrentAccountScope(work)
                        mutableMembershipCenterState.value =
                            mutableMembershipCenterState.value.founderMembershipUnavailable(
                                latestCatalog,
                                order.message ?: "创始名额已满，可选择 ¥88 普通年卡"
                            )
                    }
                    // Any non-pending status ends polling, and only Paid reloads the entitlement.
                    // A failed entitlement load leaves the ledger limit unchanged.
                    if (order.status != MembershipOrderStatus.Pending) {
                        if (order.status == MembershipOrderStatus.Paid) {
                            requireCurrentAccountScope(work)
                            val entitlement = runCatching { api.entitlement() }
                                .getOrNull() ?: return@launchAccountScopedWork
                            requireCurrentAccountScope(work)
                            ledgerLimit.value = entitlement.ledgerLimit
                        }
                        return@launchAccountScopedWork
                    }
                }
                // Reached only after all 30 attempts stayed pending or failed.
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value =
                    mutableMembershipCenterState.value.membershipPaymentConfirmationTimedOut()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // Setup or unexpected failures show the timeout state, but only while this account
                // is still current.
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value =
                        mutableMembershipCenterState.value.membershipPaymentConfirmationTimedOut()
                }
            }
        }
    }

}
