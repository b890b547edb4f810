package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.sync.CloudSyncRepository
import com.belretix.selfmediastats.sync.applyAccountSyncOperationResult
import com.belretix.selfmediastats.sync.applyAccountSyncResult
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SelfMediaStatsViewModel(
    private val repository: DealRepository,
    private val sessionStore: SessionStore,
) : ViewModel() {
    private val message = MutableStateFlow<String?>(null)
    private val accountSyncState = MutableStateFlow(AccountSyncUiState())
    private val mutableBadgeAcquisitionQueue = MutableStateFlow<List<CreativeBadgeAcquisition>>(emptyList())
    private var accountSyncGeneration = 0L
    private var accountSyncJob: Job? = null

    val uiState: StateFlow<SelfMediaUiState>

    private suspend fun runBackupSync(syncRepository: CloudSyncRepository, userId: String, generation: Long) {
        syncRepository.backupOnly()
        // The outcome below is recorded only once the account and generation check has run.
        requireCurrentAccountSession(userId, generation)
        val state = syncRepository.state.value
        val outcome = accountSyncOutcomeForStatus(state.status)
        val summary = when (outcome) {
            AccountSyncOutcome.Succeeded -> "云端备份完成"
            AccountSyncOutcome.NeedsAttention -> "云端备份存在 ${state.conflictCount} 条待处理记录"
            AccountSyncOutcome.Failed -> state.message ?: "云端备份失败"
        }
        mutateAccountSyncState { current ->
            recordAccountSyncOutcome(
                current,
                outcome,
                summary,
                state.conflictCount,
            )
        }
    }

    private suspend fun runRemoteOnlySync(syncRepository: CloudSyncRepository, userId: String, generation: Long) {
        syncRepository.replaceLocalWithRemote()
        requireCurrentAccountSession(userId, generation)
        val state = syncRepository.state.value
        val outcome = accountSyncOutcomeForStatus(state.status)
        val summary = when (outcome) {
            AccountSyncOutcome.Succeeded -> "已使用云端商单数据"
            AccountSyncOutcome.NeedsAttention -> "云端数据已拉取，但有 ${state.conflictCount} 条冲突需要处理"
            AccountSyncOutcome.Failed -> state.message ?: "云端数据拉取失败"
        }
        // A failed pull leaves local account data as it was.
        if (outcome != AccountSyncOutcome.Failed) {
            // Applied only while the same account and sync generation are still current.
            applyForCurrentAccountSession(userId, generation) {
                refreshAccountData(userId)
            }
        }
        mutateAccountSyncState { current ->
            recordAccountSyncOutcome(
                current,
                outcome,
                summary,
                state.conflictCount,
            )
        }
        message.value = summary
    }

    private fun failAccountSync(failureMessage: String, emitGlobalMessage: Boolean = true) {
        mutateAccountSyncState { current ->
            recordAccountSyncOutcome(current, AccountSyncOutcome.Failed, failureMessage)
        }
        // With emitGlobalMessage false, the failure shows only in the account sync state.
        if (emitGlobalMessage) message.value = failureMessage
    }

    private fun mutateAccountSyncState(
        transform: (AccountSyncUiState) -> AccountSyncUiState,
    ) {
        while (true) {
            val current = accountSyncState.value
            val next = transform(current)
            // An unchanged result skips the write; a failed compareAndSet means another writer got
            // in first, so transform re-runs and must stay free of side effects.
            if (next == current || accountSyncState.compareAndSet(current, next)) return
        }
    }

    private fun claimAccountSyncOperation(): Boolean {
        while (true) {
            val current = accountSyncState.value
            // A null from beginAccountSyncOperation means no operation may start, and the state is
            // left untouched.
            val running = beginAccountSyncOperation(current) ?: return false
            if (accountSyncState.compareAndSet(current, running)) return true
        }
    }

    private fun completeAccountSyncOperation() {
        mutateAccountSyncState { current -> completeAccountSyncOperation(current) }
    }

    private fun launchAccountSync(
        fallbackMessage: String,
        emitGlobalMessage: Boolean = true,
        operation: suspend (Long) -> Unit,
    ) {
        // Each launch bumps the generation, so operations started earlier no longer match the
        // current value.
        accountSyncGeneration += 1
        val generation = accountSyncGeneration
        // Lazy start lets the job be assigned before any of its body runs, even when the
        // dispatcher would run it immediately.
        accountSyncJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            try {
                operation(generation)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                failAccountSync(cause.message ?: fallbackMessage, emitGlobalMessage)
            } finally {
                // Runs on success, failure and cancellation alike, so the running operation is
                // always released.
                completeAccountSyncOperation()
            }
        }
        // The job is stored before it starts running.
        accountSyncJob?.start()
    }

    private suspend fun <T> applyForCurrentAccountSession(
        userId: String,
        generation: Long? = null,
        apply: suspend () -> T,
    ): T {
        // A cancelled caller stops here before the session is read.
        coroutineContext.ensureActive()
        val guardedApply: suspend () -> T = { apply() }
        val readUserId: suspend () -> String? = { sessionStore.readSession()?.userId }
        return if (generation == null) {
            applyAccountSyncResult(
                userId,
                readUserId,
                guardedApply,
            )
        } else {
            applyAccountSyncOperationResult(
                userId,
                readUserId,
                generation,
                { accountSyncGeneration },
                guardedApply,
            )
        }
    }

    private suspend fun requireCurrentAccountSession(userId: String, generation: Long? = null) {
        applyForCurrentAccountSession(
            userId = userId,
            generation = generation,
            apply = {},
        )
    }

    fun acknowledgeBadgeAcquisition() {
        mutableBadgeAcquisitionQueue.update(::dismissCreativeBadgeAcquisition)
    }
}
