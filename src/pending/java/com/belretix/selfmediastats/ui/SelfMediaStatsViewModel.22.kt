package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.beginMembershipSubmission
import com.belretix.selfmediastats.membership.clearMembershipMessage
import com.belretix.selfmediastats.membership.membershipRecordsLoaded
import com.belretix.selfmediastats.membership.membershipSubmissionFailed
import com.belretix.selfmediastats.membership.newUserProClaimed
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SelfMediaStatsViewModel : ViewModel() {
    private val appContext = application.applicationContext
    private val sessionStore = SessionStore(appContext)
    /**
     * Starts at 1 until an entitlement supplies the real limit.
     */
    private val ledgerLimit = MutableStateFlow(1)
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())

    fun claimNewUserPro() {
        // Ignore taps while a submission is in flight, so at most one claim request runs at a
        // time.
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = beginMembershipSubmission(mutableMembershipCenterState.value)
        launchAccountScopedWork {
            try {
                // The account is checked again after every network call, so results fetched for an
                // account that was switched away from are never written into state.
                requireCurrentAccountScope(it)
                val api = HttpCloudSyncApi.from(appContext, sessionStore) ?: error("会员服务暂未配置")
                val offer = api.claimNewUserPro()
                requireCurrentAccountScope(it)
                val entitlement = api.entitlement()
                requireCurrentAccountScope(it)
                val page = api.membershipRecords()
                requireCurrentAccountScope(it)
                // Apply the claim first, then load the records page into that updated state.
                mutableMembershipCenterState.value = newUserProClaimed(mutableMembershipCenterState.value, offer, entitlement)
                mutableMembershipCenterState.value = membershipRecordsLoaded(mutableMembershipCenterState.value, page, false)
                ledgerLimit.value = entitlement.ledgerLimit
            } catch (e: CancellationException) {
                // Rethrow cancellation so a cancelled claim is not shown to the user as a failed
                // claim.
                throw e
            } catch (e: Throwable) {
                // Only report the failure if the account has not changed meanwhile
                if (isCurrentAccountScope(it)) {
                    mutableMembershipCenterState.value = membershipSubmissionFailed(
                        mutableMembershipCenterState.value,
                        toUserFacingMessage(e, "新人 Pro 领取失败，请稍后重试")
                    )
                }
            }
        } ?: run { mutableMembershipCenterState.value = MembershipCenterUiState() }
    }

    fun clearMembershipMessage() {
        mutableMembershipCenterState.value = clearMembershipMessage(mutableMembershipCenterState.value)
    }

    fun saveCreatorAccount(account: CreatorAccount) {
        viewModelScope.launch {
            requireWritableLedger(account.ledgerId) {
                app.saveCreatorAccount(it, account)
            }
        }
    }

    fun deleteCreatorAccount(account: CreatorAccount) {
        viewModelScope.launch {
            requireWritableLedger(account.ledgerId) {
                // Delete using the ledger id that requireWritableLedger supplies, not the
                // account's own ledgerId.
                app.deleteCreatorAccount(account.copy(ledgerId = it))
            }
        }
    }

}
