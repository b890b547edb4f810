package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal suspend fun SelfMediaStatsViewModel.persistDealSilently(deal: Deal, projectUuid: String) {
    if (!canPersistDeal(deal, projectUuid)) return
    // Snapshot badge state before saving so the mutation tracker compares against pre-save data.
    val badgeSnapshot = captureCreativeBadgeMutationSnapshot(projectUuid)
    projectRepository.saveProject(projectUuid, deal.copy(projectUuid = projectUuid).normalizedForWorkflowSave())
    trackProjectBadgeMutation(badgeSnapshot, deal.projectUuid)
    scheduleCloudSync()
}
