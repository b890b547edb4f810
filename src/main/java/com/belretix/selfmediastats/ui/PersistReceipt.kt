/*
 * Saves a receipt, records badge changes, schedules cloud sync and posts a confirmation message.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal suspend fun SelfMediaStatsViewModel.persistReceipt(receipt: Receipt, ledgerId: String) {
    val badgeSnapshot = captureCreativeBadgeMutationSnapshot(ledgerId)
    // The copy sets ledgerId to the ledger being written, so stored and target ledgers match.
    val saved = receipt.copy(ledgerId = ledgerId)
    projectRepository.saveReceipt(ledgerId, saved)
    trackReceiptBadgeMutation(badgeSnapshot, saved)
    scheduleCloudSync()
    message.value = "收款记录已保存"
}
