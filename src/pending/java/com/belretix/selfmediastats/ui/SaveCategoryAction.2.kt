/*
 * Saves a category at the given level for a user, either adding it or renaming it. Any exception
 * from the repository is caught and turned into a message instead of being thrown.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.network.toUserFacingMessage

import kotlinx.coroutines.CoroutineScope

internal class SaveCategoryAction(
    private val scope: CoroutineScope,
    private val viewModel: SelfMediaStatsViewModel,
    private val level: Int,
    private val name: String,
    private val categoryId: String?
) {
    suspend operator fun invoke(userId: String) {
        // runCatching catches every exception the repository call throws, including cancellation.
        val result = kotlin.runCatching {
            viewModel.projectRepository.saveCategory(
                userId,
                level,
                name,
                categoryId
            )
        }
        if (result.isSuccess) {
            viewModel.scheduleCloudSync()
            // A null categoryId means a new category was added; otherwise an existing one was
            // renamed, and the message says which.
            viewModel.emitMessage(if (categoryId == null) "分类已新增" else "分类名称已更新")
        }
        // On failure no sync is scheduled, and the fallback text is passed with the error.
        result.exceptionOrNull()?.let { error ->
            viewModel.emitMessage(error.toUserFacingMessage("分类保存失败，请稍后重试"))
        }
    }
}
