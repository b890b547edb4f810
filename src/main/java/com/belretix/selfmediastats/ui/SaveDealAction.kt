/*
 * Saves a deal into a ledger after a permission check, normalizing it first, then tracks badge
 * changes, queues a cloud sync and posts a confirmation.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal class SaveDealAction(
    private val viewModel: SelfMediaStatsViewModel,
    private val deal: Deal
) {
    suspend operator fun invoke(ledgerId: String) {
        // A rejected deal returns silently, with no snapshot, write, sync or message.
        if (!viewModel.canPersistDeal(deal, ledgerId)) return
        val snapshot = viewModel.captureCreativeBadgeMutationSnapshot(ledgerId)
        // The deal is stamped with the writable ledger's id before normalizing and saving.
        val normalized = viewModel.normalizedForWorkflowSave(deal.copy(ledgerId = ledgerId))
        viewModel.projectRepository.saveProject(ledgerId, normalized)
        // Tracking uses the incoming deal's projectUuid, not a value read back from the normalized
        // copy.
        viewModel.trackProjectBadgeMutation(snapshot, deal.projectUuid)
        viewModel.scheduleCloudSync()
        viewModel.message.value = "项目已保存"
    }
}
