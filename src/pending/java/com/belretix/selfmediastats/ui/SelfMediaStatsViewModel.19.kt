package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.membership.AlipaySdkOutcome
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.alipaySdkResultReceived
import com.belretix.selfmediastats.membership.membershipPaymentConfirmationTimedOut
import com.belretix.selfmediastats.membership.parseAlipaySdkResult
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

open class SelfMediaStatsViewModel(
    private val sessionStore: SessionStore? = null,
    private val appContext: Context? = null,
    initialCloudSyncState: CloudSyncUiState? = null,
    private val cloudSyncRepository: CloudSyncRepository? = null,
    private val initialLocalSettings: LocalAppSettings = LocalAppSettings(),
    private val localSettingsRepository: LocalSettingsRepository? = null,
    private val backFlowRouter: BackFlowRouter = BackFlowRouter(),
    scheduleSyncOperation: ((suspend () -> Unit) -> Unit)? = null,
    private val accountBoundInputsVisitor: PlatformSyncAccountInputsVisitor =
        PlatformSyncAccountInputsVisitor(),
    private val dashboardCacheVisitor: PlatformSyncDashboardCacheVisitor =
        PlatformSyncDashboardCacheVisitor(),
    private val accountSwitchCoordinator: AccountSwitchCoordinator = AccountSwitchCoordinator(),
    private val initialGlobalSetting: EnumeratedPlatformGlobalRefreshSetting =
        EnumeratedPlatformGlobalRefreshSetting.DEFAULT,
    private val enumeratedGlobalRefreshSettingsRepository: EnumeratedGlobalRefreshSettingsRepository? =
        null,
) : ViewModel() {

    private val mutableState = MutableStateFlow(SelfMediaStatsUiState(cloudSync = initialCloudSyncState ?: CloudSyncUiState(localSettings = initialLocalSettings)))

    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())

    private var membershipPaymentPollingJob: Job? = null

    fun onAlipayPaymentResult(result: Map<String, String>) {
        val outcome = parseAlipaySdkResult(result)
        // Read the order id before the reducer below replaces the state, so the later steps use
        // the order that was current when this result arrived.
        val orderId = mutableMembershipCenterState.value.currentOrder?.id
        // Stop any running confirmation job before recording the cancel, so it cannot keep
        // checking an order the user abandoned.
        if (outcome == AlipaySdkOutcome.Canceled) {
            membershipPaymentPollingJob?.cancel()
            membershipPaymentPollingJob = null
        }
        mutableMembershipCenterState.value = alipaySdkResultReceived(
            state = mutableMembershipCenterState.value,
            outcome = outcome,
        )
        when (outcome) {
            AlipaySdkOutcome.Submitted ->
                orderId?.let { startMembershipPaymentConfirmation(it) }
                    ?: run {
                        // A submitted payment with no current order has nothing to confirm, so it
                        // goes straight to the timed-out state.
                        mutableMembershipCenterState.value = membershipPaymentConfirmationTimedOut(
                            mutableMembershipCenterState.value,
                        )
                    }
            AlipaySdkOutcome.Canceled -> orderId?.let { orderIdToCancel ->
                launchAccountScopedWork { scope ->
                    // Best-effort cancellation on the server; failures are ignored.
                    runCatching {
                        requireCurrentAccountScope(scope)
                        // When no API can be built, the server cancel is skipped.
                        val api = HttpCloudSyncApi.from(appContext, sessionStore)
                        if (api != null) {
                            api.cancelOrder(orderIdToCancel)
                        }
                        // Checked again after the request so an account switch during the call
                        // stops here; runCatching swallows this and any request failure.
                        requireCurrentAccountScope(scope)
                    }
                }
            }
            is AlipaySdkOutcome.Failed -> Unit
        }
    }

    /**
     * Retrying treats the payment as submitted again and restarts confirmation. Does nothing
     * without a current order.
     */
    fun retryMembershipPaymentConfirmation() {
        val orderId = mutableMembershipCenterState.value.currentOrder?.id ?: return
        mutableMembershipCenterState.value = alipaySdkResultReceived(
            state = mutableMembershipCenterState.value,
            outcome = AlipaySdkOutcome.Submitted,
        )
        startMembershipPaymentConfirmation(orderId)
    }
}
