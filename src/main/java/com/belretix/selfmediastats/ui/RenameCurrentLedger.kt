/*
 * Saves the open ledger under a new name, then schedules a cloud sync and shows a confirmation.
 */
package com.belretix.selfmediastats.ui

suspend fun SelfMediaStatsViewModel.renameCurrentLedger(normalizedName: String) {
    // Throws IllegalArgumentException before saving when no ledger is open.
    val currentLedger = requireNotNull(ledgerSession.value.currentLedger)
    // Longer names are cut to their first 30 characters.
    ledgerRepository.saveLedger(currentLedger.copy(name = normalizedName.take(30)))
    scheduleCloudSync()
    emitMessage("账本名称已更新")
}
