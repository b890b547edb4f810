package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal class SaveDealAction(
    private val viewModel: SelfMediaStatsViewModel,
    private val deal: Deal
) {
    suspend operator fun invoke(userId: String) {
        // Rejected deals return without a message from this action.
        if (!viewModel.canPersistDeal(deal, userId)) return
        val snapshot = viewModel.captureCreativeBadgeMutationSnapshot(userId)
        // The deal is stamped with the current userId before normalizing and saving.
        val normalized = viewModel.normalizedForWorkflowSave(deal.copy(userId = userId))
        viewModel.projectRepository.saveProject(userId, normalized)
        viewModel.trackProjectBadgeMutation(snapshot, deal.projectUuid)
        viewModel.scheduleCloudSync()
        viewModel.message.value = "项目已保存"
    }
}
