/*
 * Saves a creator account to the user's account matrix, then tracks the badge change by the
 * repository's returned id, queues a sync and confirms.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

internal class SaveCreatorAccountAction(
    private val viewModel: SelfMediaStatsViewModel,
    private val account: CreatorAccount
) {
    suspend operator fun invoke(userId: String) {
        // Ledgers without creator accounts get a message and return before any snapshot or write.
        if (!viewModel.creatorAccountsEnabled(userId)) {
            viewModel.emitMessage("账号矩阵仅适用于自媒体账本")
            return
        }
        val snapshot = viewModel.captureCreativeBadgeMutationSnapshot(userId)
        val accountId = viewModel.projectRepository.saveCreatorAccount(userId, account)
        viewModel.trackCreatorAccountBadgeMutation(snapshot, accountId)
        viewModel.scheduleCloudSync()
        viewModel.message.value = "账号已保存到矩阵"
    }
}
