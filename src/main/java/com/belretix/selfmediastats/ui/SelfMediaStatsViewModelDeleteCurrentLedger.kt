/*
 * Permanently deletes a ledger and clears the saved current ledger, then syncs and confirms only
 * if neither step throws.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.network.toUserFacingMessage

internal suspend fun SelfMediaStatsViewModel.deleteCurrentLedger(ledgerId: String, typedName: String) {
    runCatching {
        ledgerRepository.deleteLedgerPermanently(ledgerId, typedName)
        // Skipped when deletion throws, so the saved selection stays in place.
        preferences.setCurrentLedgerId(null)
    }
        .onSuccess {
            scheduleCloudSync()
            emitMessage("账本已永久删除")
        }
        .onFailure { emitMessage(it.toUserFacingMessage("账本删除失败，请稍后重试")) }
}
