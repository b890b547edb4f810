/*
 * Saves a deal with no user message, then records badge changes and schedules cloud sync.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal suspend fun SelfMediaStatsViewModel.persistDealSilently(deal: Deal, ledgerId: String) {
    // A deal that canPersistDeal rejects is dropped with no save, tracking or sync.
    if (!canPersistDeal(deal, ledgerId)) return
    // The snapshot is taken before saving, so tracking gets the badge state from before the write.
    val badgeSnapshot = captureCreativeBadgeMutationSnapshot(ledgerId)
    projectRepository.saveProject(ledgerId, deal.copy(ledgerId = ledgerId).normalizedForWorkflowSave())
    trackProjectBadgeMutation(badgeSnapshot, deal.projectUuid)
    scheduleCloudSync()
}
