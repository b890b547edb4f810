package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipEntitlement
import com.belretix.selfmediastats.membership.canSaveDeal
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class SelfMediaStatsViewModel : ViewModel() {
    private val ledgerSession: StateFlow<LedgerSessionState> = MutableStateFlow(
        LedgerSessionState(userId = LocalAccount.LocalUserId),
    )
    private val localAccountUiState = MutableStateFlow(
        SelfMediaUiState(
            webDavSettings = WebDavSettings(),
            business = BusinessState(),
        ),
    )
    private val accountUiStates = MutableStateFlow<Map<String, SelfMediaUiState>>(emptyMap())
    /**
     * The local account reads its own state. Any other account with no entry yet gets an empty
     * business but keeps the WebDAV settings, taken first from the local entry in the account map,
     * then from the local state.
     */
    private val uiState: StateFlow<SelfMediaUiState> = combine(
        ledgerSession,
        localAccountUiState,
        accountUiStates,
    ) { ledgerSession, localUi, cloudUi ->
        if (ledgerSession.userId == LocalAccount.LocalUserId) {
            localUi
        } else {
            cloudUi[ledgerSession.userId] ?: SelfMediaUiState(
                webDavSettings = cloudUi[LocalAccount.LocalUserId]?.webDavSettings
                    ?: localUi.webDavSettings,
                business = BusinessState(),
            )
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = SelfMediaUiState(WebDavSettings()))
    private val message = MutableStateFlow<String?>(null)
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())
    private val ledgerLimit = MutableStateFlow(MembershipEntitlement.FreeLedgerLimit)
    private val ledgerPolicyResolution = MutableStateFlow(LedgerPolicyResolution())

    private suspend fun refreshEntitlementAndPolicy(
        api: HttpCloudSyncApi,
        userId: String,
        work: AccountScopedWork? = null,
    ): MembershipEntitlement? {
        return try {
            // Scope and session are rechecked around every suspending call, so a reply that
            // arrives after an account switch is dropped instead of written into the new account's
            // state.
            work?.let { requireCurrentAccountScope(it) }
            val entitlement = api.entitlement()
            work?.let { requireCurrentAccountScope(it) }
            requireCurrentAccountSession(userId)
            ledgerLimit.value = entitlement.ledgerLimit
            mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                isEntitlementResolved = true,
                entitlement = entitlement,
                entitlementError = null,
            )
            work?.let { requireCurrentAccountScope(it) }
            val resolved = api.getLedgerPolicy()
            work?.let { requireCurrentAccountScope(it) }
            requireCurrentAccountSession(userId)
            ledgerPolicyResolution.value = LedgerPolicyResolution(
                userId,
                ledgerPolicyResolution.value.resolved,
                resolved.defaultLedgerId,
            )
            // A plan allowing more than one ledger needs no editable ledger picked.
            if (entitlement.ledgerLimit > 1) {
                return entitlement
            }
            val allLedgerIds = ledgerSession.value.ledgers.map { it.id }
            // Only a plan holding more ledgers than it allows needs an editable ledger picked.
            if (allLedgerIds.size <= entitlement.ledgerLimit) {
                return entitlement
            }
            // A server pick that names no ledger held locally becomes null rather than being
            // saved.
            val selectedLedgerId = resolved.selectedEditableLedgerId?.takeIf { it in allLedgerIds }
            work?.let { requireCurrentAccountScope(it) }
            requireCurrentAccountSession(userId)
            applyForCurrentAccountSession(userId) {
                val saveResult = runCatching {
                    crossPlatformAuth.saveLedgerDefaultContent(
                        defaultLedgerId = selectedLedgerId,
                        selectedEditableLedgerId = selectedLedgerId,
                    )
                }
                // A failed save only posts a message. The default ledger id below is still
                // cleared.
                saveResult.onFailure { error ->
                    message.value = error.message
                        ?: "\u4f1a\u5458\u5230\u671f\uff0c\u8865\u9009\u8d26\u672c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                }
                ledgerPolicyResolution.value = LedgerPolicyResolution(
                    userId,
                    ledgerPolicyResolution.value.resolved,
                    null,
                )
            }
            work?.let { requireCurrentAccountScope(it) }
            entitlement
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other failure returns null and leaves the earlier entitlement and policy state
            // in place.
            null
        }
    }

    private fun canPersistDeal(deal: Deal, ledgerId: String): Boolean {
        val browse = uiState.value
        // A deal already stored under this ledger and project UUID is an edit, so the limit check
        // does not count it as new.
        val isNewDeal = browse.business.projects.none {
            it.ledgerId == ledgerId && it.projectUuid == deal.projectUuid
        }
        val membershipUiState = mutableMembershipCenterState.value
        // Saving waits until an entitlement is resolved, so the task limit never comes from a
        // default.
        if (!membershipUiState.isEntitlementResolved) {
            message.value = "\u4f1a\u5458\u6743\u76ca\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
            return false
        }
        val entitlement = membershipUiState.entitlement
        val canSave = canSaveDeal(
            taskLimit = entitlement.taskLimit,
            currentDealCount = browse.business.projects.size,
            isNewDeal = isNewDeal,
        )
        if (!canSave) {
            message.value = "\u514d\u8d39\u7248\u6700\u591a\u8bb0\u5f55 ${entitlement.taskLimit} \u4e2a\u5546\u5355\uff0c\u8bf7\u5347\u7ea7 Creator Pro"
        }
        return canSave
    }

    fun clearMessage() {
        message.value = null
    }

    fun showMissingNotificationRecord() {
        emitMessage("\u8bb0\u5f55\u4e0d\u5b58\u5728")
    }

    private fun emitMessage(text: String) {
        message.value = text
    }

    private fun creatorAccountsEnabled(ledgerId: String?): Boolean {
        // Enabled only for the current ledger, and only when its stored template is SelfMedia.
        val currentLedger = ledgerSession.value.currentLedger ?: return false
        return currentLedger.id == ledgerId &&
            LedgerTemplate.fromStorage(currentLedger.template) ==
            LedgerTemplate.SelfMedia
    }
}
