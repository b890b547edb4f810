/*
 * Permanently deletes the deal's project by its uuid, then schedules a cloud sync and posts a
 * message. If the delete throws, the sync and the message are both skipped.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal

private class PermanentlyDeleteDealAction(
    private val viewModel: SelfMediaStatsViewModel,
    private val deal: Deal,
) {
    suspend operator fun invoke(ledgerId: String) {
        viewModel.projectRepository.deleteProjectPermanently(ledgerId, deal.projectUuid)
        viewModel.scheduleCloudSync()
        viewModel.message.value = "商单已永久删除"
    }
}
