/*
 * Deletes a receipt from a ledger, queues a cloud sync, then sets a confirmation message.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal suspend fun SelfMediaStatsViewModel.removeReceipt(ledgerId: String, receipt: Receipt) {
    projectRepository.deleteReceipt(ledgerId, receipt)
    scheduleCloudSync()
    message.value = "收款记录已删除"
}
