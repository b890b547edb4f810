package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

internal suspend fun SelfMediaStatsViewModel.removeCreatorAccount(ledgerMode: String, account: CreatorAccount) {
    // Only ledger modes with creator accounts enabled may delete; others get a message and nothing
    // changes.
    if (!ledgerMode.creatorAccountsEnabled()) {
        emitMessage("账号矩阵仅适用于自媒体账本")
        return
    }
    projectRepository.deleteCreatorAccount(ledgerMode, account)
    scheduleCloudSync()
    message.value = "账号已从矩阵删除"
}
