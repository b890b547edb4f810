/*
 * Shows snackbar and timed status feedback only for the current boundary, keeping at most one
 * pending job of each kind. Present calls return false until updateBoundary sets a boundary equal
 * to their owner. A boundary change or dispose cancels both jobs and clears shown feedback through
 * the callbacks.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 协调账号提示的呈现。Snackbar 与状态消息共享同一边界；
 * 边界变化时取消并清除所有待处理的提示，状态消息到期后仅在边界未变时清除。
 */
internal class AccountFeedbackPresentationCoordinator(
    private val scope: CoroutineScope,
    private val showSnackbar: suspend (String) -> Unit,
    private val dismissCurrentSnackbar: () -> Unit,
    private val clearStatusFeedback: () -> Unit,
) {
    private var boundary: AccountFeedbackBoundary? = null
    private var snackbarJob: Job? = null
    private var statusJob: Job? = null

    fun updateBoundary(next: AccountFeedbackBoundary) {
        val previous = boundary
        if (previous == next) return
        boundary = next
        // The first boundary set has nothing to clear; only later changes do.
        if (previous != null) {
            clearPendingAccountFeedback()
        }
    }

    fun presentAccountSnackbar(
        owner: AccountFeedbackBoundary,
        message: String,
    ): Boolean {
        // Callers pass the boundary they captured, so a stale one returns false and shows nothing.
        if (boundary != owner || !owner.allowsAccountFeedback) return false
        snackbarJob?.cancel()
        // 取消旧任务后显式撤回仍在显示的旧消息。
        if (snackbarJob != null) dismissCurrentSnackbar()
        snackbarJob = scope.launch {
            showSnackbar(message)
        }
        return true
    }

    fun presentAccountStatus(
        owner: AccountFeedbackBoundary,
        durationMillis: Long,
        show: () -> Unit,
    ): Boolean {
        if (boundary != owner || !owner.allowsAccountFeedback) return false
        // A new status replaces the old timer, so an earlier timer cannot clear this message
        // early.
        statusJob?.cancel()
        show()
        statusJob = scope.launch {
            delay(durationMillis)
            // Skips the clear if the boundary changed meanwhile, since that change already cleared
            // feedback.
            if (boundary == owner) clearStatusFeedback()
        }
        return true
    }

    fun dispose() {
        clearPendingAccountFeedback()
        boundary = null
    }

    private fun clearPendingAccountFeedback() {
        snackbarJob?.cancel()
        snackbarJob = null
        statusJob?.cancel()
        statusJob = null
        dismissCurrentSnackbar()
        clearStatusFeedback()
    }
}
