/*
 * Sets a category's active flag within a ledger, then either schedules sync or reports the error.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.network.toUserFacingMessage

internal suspend fun SelfMediaStatsViewModel.setCategoryActiveFor(ledgerId: String, option: CategoryOption, active: Boolean) {
    // runCatching turns any thrown exception into a failure, so sync follows only a successful
    // update and errors become a message with fallback text.
    kotlin.runCatching { projectRepository.setCategoryActive(ledgerId, option.id, active) }
        .onSuccess {
            scheduleCloudSync()
        }
        .onFailure { exception ->
            emitMessage(exception.toUserFacingMessage("分类状态更新失败，请稍后重试"))
        }
}
