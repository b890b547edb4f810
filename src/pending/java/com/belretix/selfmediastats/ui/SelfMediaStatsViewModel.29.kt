package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SelfMediaStatsViewModel : ViewModel() {
    internal val appContext: Context
    internal val sessionStore: SessionStore
    internal val activeAccountSession: MutableStateFlow<UserSession?>
    internal val ledgerPolicyResolution: MutableStateFlow<LedgerPolicyResolution>
    private val ledgerSession: StateFlow<LedgerSessionState>

    // Applies the default ledger locally when no account is active; otherwise
    // syncs it through the current account scope.
    fun setDefaultLedger(ledgerId: String) {
        val session = ledgerSession.value
        // An id not among the loaded ledgers is ignored without a message.
        val ledger = session.ledgers.firstOrNull { it.id == ledgerId } ?: return
        if (activeAccountSession.value == null) {
            viewModelScope.launch {
                // A null userId marks this policy as local-only.
                ledgerPolicyResolution.value = LedgerPolicyResolution(
                    userId = null,
                    loaded = true,
                    defaultLedgerId = ledgerId,
                )
                emitMessage("已将「${ledger.name}」设为默认账本")
            }
            return
        }
        launchAccountScopedWork { scope ->
            requireCurrentAccountScope(scope)
            val api = HttpCloudSyncApi.from(appContext, sessionStore)
            if (api == null) {
                // Errors are reported only while the same account is still active.
                if (isCurrentAccountScope(scope)) emitMessage("默认账本同步失败，请稍后重试")
                return@launchAccountScopedWork
            }
            try {
                val policy = api.setDefaultLedger(ledgerId)
                // The account may have changed while the request was in flight, so the scope is
                // checked again before the reply touches shared state.
                requireCurrentAccountScope(scope)
                ledgerPolicyResolution.value = LedgerPolicyResolution(
                    userId = scope.identity.userId,
                    loaded = true,
                    defaultLedgerId = policy.defaultLedgerId ?: ledgerId,
                )
                emitMessage("已将「${ledger.name}」设为默认账本")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(scope)) {
                    emitMessage(error.toUserFacingMessage("默认账本同步失败，请稍后重试"))
                }
            }
        }
    }

}
