/*
 * Restores the deal's project in the given ledger by its UUID, then tracks the badge change,
 * queues a cloud sync and posts a confirmation.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

internal class RestoreDealAction(
    private val viewModel: SelfMediaStatsViewModel,
    private val deal: Deal
) {
    suspend operator fun invoke(ledgerId: String) {
        // Captured before the repository call, so the snapshot holds the pre-restore state.
        val snapshot = viewModel.captureCreativeBadgeMutationSnapshot(ledgerId)
        viewModel.projectRepository.restoreProject(ledgerId, deal.projectUuid)
        viewModel.trackProjectBadgeMutation(snapshot, deal.projectUuid)
        viewModel.scheduleCloudSync()
        viewModel.message.value = "商单已恢复"
    }
}
