package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.isWorkflowComplete
import java.time.Instant
import kotlinx.coroutines.flow.StateFlow

class SelfMediaStatsViewModel(
    private val ledgerContext: LedgerReferenceRepository,
    private val ledgerScopedState: StateFlow<LedgerScopedState>
) : ViewModel() {

    /**
     * Reads as Loading until the session flow emits.
     */
    private val ledgerSession = ledgerContext.ledgerSession.stateInActive(LedgerSessionState(LoadState.Loading))
    private suspend fun requireWritableLedger(
        targetLedgerId: String? = null,
        block: suspend (String) -> Unit
    ) {
        val session = ledgerSession.value
        val activeLedgerId = ledgerScopedState.value.business.ledgerId
        // Rejection blames the record only when targetLedgerId is non-blank and differs from the
        // session ledger; otherwise it is reported as a ledger switch in progress.
        if (!ledgerMutationIsSafe(session.currentLedgerId, activeLedgerId, targetLedgerId)) {
            emitMessage(
                if (!targetLedgerId.isNullOrBlank() && targetLedgerId != session.currentLedgerId) {
                    "当前记录不属于已选择的账本"
                } else {
                    "账本正在切换，请稍后重试"
                }
            )
            return
        }
        when (session.writeAccess) {
            // Throws if Editable comes with no current ledger id.
            LedgerWriteAccess.Editable -> block(requireNotNull(session.currentLedgerId))
            LedgerWriteAccess.ReadOnly -> emitMessage("该账本当前为只读，可查看和导出")
            LedgerWriteAccess.SelectionRequired -> emitMessage("请先选择一个继续编辑的账本")
        }
    }

    // Stamps the save time; a completed workflow keeps (or gains) its archive time, otherwise it is cleared.
    private fun Deal.normalizedForWorkflowSave(now: Instant = Instant.now()): Deal {
        // One now feeds both stamps, so a deal first archived here gets archivedAt equal to
        // updatedAt.
        val deal = copy(updatedAt = now)
        val archivedAt = if (deal.isWorkflowComplete()) {
            deal.archivedAt ?: now
        } else {
            null
        }
        return deal.copy(archivedAt = archivedAt)
    }

}
