package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

internal suspend fun SelfMediaStatsViewModel.removeCreatorAccount(ledgerId: String, account: CreatorAccount) {
    // Only ledgers with creator accounts enabled may delete; others get a message and nothing
    // changes.
    if (!creatorAccountsEnabled(ledgerId)) {
        emitMessage("账号矩阵仅适用于自媒体账本")
        return
    }
    projectRepository.deleteCreatorAccount(ledgerId, account)
    scheduleCloudSync()
    message.value = "账号已从矩阵删除"
}
