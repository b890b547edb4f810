/*
 * Empties the ledger's trash, queues a cloud sync, then sets a confirmation message.
 */
package com.belretix.selfmediastats.ui

internal suspend fun SelfMediaStatsViewModel.clearTrash(ledgerId: String) {
    projectRepository.emptyTrash(ledgerId)
    scheduleCloudSync()
    message.value = "回收站已清空"
}
