/*
 * Moves a deal's project into the ledger trash by its project UUID, then syncs and confirms.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal suspend fun SelfMediaStatsViewModel.trashDeal(ledgerId: String, deal: Deal) {
    projectRepository.trashProject(ledgerId, deal.projectUuid)
    scheduleCloudSync()
    message.value = "商单已移入回收站"
}
