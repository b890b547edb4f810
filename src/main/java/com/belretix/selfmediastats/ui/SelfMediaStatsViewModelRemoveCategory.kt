/*
 * Deletes a ledger category, then syncs and confirms, or shows the error's user-facing message
 * with a fallback text.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.network.toUserFacingMessage

internal suspend fun SelfMediaStatsViewModel.removeCategory(ledgerId: String, category: CategoryOption) {
    // Only the category id reaches the repository; the rest of the option is not used.
    runCatching { projectRepository.deleteCategory(ledgerId, category.id) }
        .onSuccess {
            scheduleCloudSync()
            emitMessage("分类已移除；已使用的分类会保留为停用状态")
        }
        .onFailure { emitMessage(it.toUserFacingMessage("分类移除失败，请稍后重试")) }
}
