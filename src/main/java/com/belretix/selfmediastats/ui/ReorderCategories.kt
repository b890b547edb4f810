/*
 * Saves a new category order for one ledger level. On success it schedules a cloud sync. Any
 * failure becomes a user message instead of propagating.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.network.toUserFacingMessage

suspend fun SelfMediaStatsViewModel.reorderCategories(
    ledgerId: String,
    level: Int,
    orderedIds: List<String>,
) {
    runCatching { projectRepository.reorderCategories(ledgerId, level, orderedIds) }
        .onSuccess { scheduleCloudSync() }
        .onFailure { emitMessage(it.toUserFacingMessage("分类排序失败，请稍后重试")) }
}
