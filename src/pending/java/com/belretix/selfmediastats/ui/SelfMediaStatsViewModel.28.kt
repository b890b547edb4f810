package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SelfMediaStatsViewModel : ViewModel() {
    private lateinit var appContext: Context
    private lateinit var preferences: LocalAppPreferences
    private lateinit var sessionStore: SessionStore
    private lateinit var activeAccountSession: MutableStateFlow<UserSession?>
    private lateinit var ledgerSession: StateFlow<LedgerSessionState>
    private lateinit var message: MutableStateFlow<String?>

    fun reorderCategories(level: Int, orderedIds: List<String>) {
        viewModelScope.launch {
            requireWritableLedger {
                reorderCategoriesOperation(level, orderedIds)
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun selectEditableLedger(ledgerId: String) {
        val currentLedgers = ledgerSession.value.ledgers
        // Ids not among the loaded ledgers are ignored.
        if (currentLedgers.none { it.id == ledgerId }) return
        if (activeAccountSession.value == null) {
            // Without a signed-in account the selection is stored under the local profile.
            viewModelScope.launch {
                preferences.setSelectedEditableLedgerId("local", ledgerId)
            }
            return
        }
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val api = HttpCloudSyncApi.from(appContext, sessionStore)
            try {
                val policy = api?.selectEditableLedger(ledgerId)
                // With no API client or no server answer, the requested id is kept.
                val selectedId = policy?.selectedEditableLedgerId ?: ledgerId
                // The scope is checked again after each suspending step, since the account can
                // change mid-request and the choice must not land under another user.
                requireCurrentAccountScope(work)
                preferences.setSelectedEditableLedgerId(work.identity.userId, selectedId)
                requireCurrentAccountScope(work)
            } catch (error: CancellationException) {
                // Cancellation is rethrown before the generic catch, so a cancelled selection is
                // never shown as a sync failure.
                throw error
            } catch (error: Throwable) {
                // Errors from a replaced account are dropped rather than shown to the current one.
                if (isCurrentAccountScope(work)) {
                    message.value = error.toUserFacingMessage("账本选择同步失败，请稍后重试")
                }
            }
        }
    }

}
