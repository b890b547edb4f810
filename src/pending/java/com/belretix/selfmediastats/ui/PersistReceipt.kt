package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Receipt

internal suspend fun SelfMediaStatsViewModel.persistReceipt(receipt: Receipt, projectUuid: String) {
    // Captured before the save so badge tracking sees what this receipt changes.
    val badgeSnapshot = captureCreativeBadgeMutationSnapshot(projectUuid)
    val saved = receipt.copy(projectUuid = projectUuid)
    projectRepository.saveReceipt(projectUuid, saved)
    trackReceiptBadgeMutation(badgeSnapshot, saved)
    scheduleCloudSync()
    message.value = "收款记录已保存"
}
