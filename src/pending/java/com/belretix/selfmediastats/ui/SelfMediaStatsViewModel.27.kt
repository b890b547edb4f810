package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerRepository
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.LedgerPolicy
import com.belretix.selfmediastats.network.toUserFacingMessage
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SelfMediaStatsViewModel(
    private val repository: DealRepository,
    private val ledgerRepository: LedgerRepository,
    private val preferences: LocalAppPreferences,
    private val sessionStore: SessionStore
) : ViewModel() {
    /**
     * Until the first session emission, readers see a default LedgerSessionState(). The upstream
     * stays active for 5 seconds after the last collector leaves.
     */
    private val ledgerSession: StateFlow<LedgerSessionState> =
        SessionBootstrapper(ledgerRepository, preferences, sessionStore)
            .observeSession()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LedgerSessionState())

    fun deleteReceipt(receipt: Receipt) {
        viewModelScope.launch {
            // The write check uses the receipt's own ledger id.
            requireWritableLedger(receipt.ledgerId) {
                ledgerRepository.softDeleteReceipt(
                    receipt.id,
                    preferences.getCurrentUserId(),
                    preferences.getDeviceId()
                )
                scheduleCloudSync()
                emitMessage("已删除消费小票，可到回收站恢复")
            }
        }
    }

    fun createLedger(name: String, template: LedgerTemplate) {
        val normalizedName = name.trim()
        if (normalizedName.isBlank()) {
            emitMessage("请输入账本名称")
            return
        }
        // The creation limit is checked against this snapshot before anything is launched, so a
        // rejected request never reaches the repository.
        val session = ledgerSession.value
        val limit = session.ledgerLimit
        if (!LedgerPolicy.canCreate(session.ledgers.size, limit)) {
            emitMessage(if (limit <= 1) "普通用户最多可创建 1 个账本" else "最多可创建 5 个账本")
            return
        }

        viewModelScope.launch {
            runCatching {
                val userId = sessionStore.readSession()?.userId
                // Names are capped at 30 characters. userId is null when no session is stored.
                val ledger = Ledger(name = normalizedName.take(30), templateType = template.storageValue, userId = userId)
                ledgerRepository.saveLedger(ledger)
                // The new ledger becomes current only after the save succeeds; an exception from
                // either step goes to onFailure.
                preferences.setCurrentLedgerId(ledger.id)
            }.onSuccess {
                scheduleCloudSync()
                emitMessage("账本已创建")
            }.onFailure {
                emitMessage(it.toUserFacingMessage("账本创建失败，请稍后重试"))
            }
        }
    }

    fun renameCurrentLedger(name: String) {
        val normalizedName = name.trim()
        if (normalizedName.isBlank()) {
            emitMessage("请输入账本名称")
            return
        }
        viewModelScope.launch {
            requireWritableLedger {
                // Renaming acts on the ledger returned by ensureDefaultLedger.
                val ledger = ledgerRepository.ensureDefaultLedger()
                ledgerRepository.renameLedger(ledger.id, normalizedName.take(30))
                scheduleCloudSync()
                emitMessage("账本名称已更新")
            }
        }
    }

    fun deleteCurrentLedgerPermanently(typedName: String) {
        viewModelScope.launch {
            requireWritableLedger {
                val ledger = ledgerRepository.ensureDefaultLedger()
                // Both names are trimmed, then compared exactly, so case must match.
                if (typedName.trim() != ledger.name.trim()) {
                    emitMessage("输入的账本名称不正确")
                    // Leaves only the requireWritableLedger block: nothing is deleted, synced or
                    // reported as done.
                    return@requireWritableLedger
                }

                ledgerRepository.permanentlyDeleteLedger(ledger.id)
                // Called again after the delete so that a ledger exists before the startup ledger
                // is chosen.
                ledgerRepository.ensureDefaultLedger()
                // Falls back to an empty id when no startup ledger is found.
                preferences.setCurrentLedgerId(
                    ledgerRepository.getStartupLedger(preferences.getCurrentLedgerId())?.id ?: ""
                )
                scheduleCloudSync()
                emitMessage("账本已注销")
            }
        }
    }

    fun saveCategory(level: Int, name: String, categoryId: String?) {
        viewModelScope.launch {
            requireWritableLedger {
                repository.saveCategory(level, name, categoryId)
                scheduleCloudSync()
            }
        }
    }

    fun setCategoryActive(option: CategoryOption, active: Boolean) {
        viewModelScope.launch {
            requireWritableLedger(option.ledgerId) {
                repository.setCategoryActive(option, active)
                scheduleCloudSync()
            }
        }
    }

    fun deleteCategory(option: CategoryOption) {
        viewModelScope.launch {
            requireWritableLedger(option.ledgerId) {
                repository.deleteCategory(option)
                scheduleCloudSync()
            }
        }
    }

}
