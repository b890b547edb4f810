package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.accountcloud.ImportedAvatar
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

class SelfMediaStatsViewModel(
    private val repository: DealRepository,
    val sessionStore: SessionStore,
) : ViewModel() {

    val message = MutableStateFlow<String?>(null)
    private val accountScopedWorkRegistry = AccountScopedWorkRegistry()

    fun pickAccountAvatar(uri: Uri) {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            // With no account repository, the work ends silently and no message is shown.
            val accountRepository = accountCloudRepository() ?: return@launchAccountScopedWork
            // 上传后再次确认仍是同一账号窗口，才提示同步成功。
            runCatching {
                accountRepository.uploadAvatar(work.identity.userId, uri)
                requireCurrentAccountScope(work)
            }.onSuccess {
                message.value = "头像已同步到当前账号"
            }.onFailure { error ->
                if (error is CancellationException) throw error
                if (isCurrentAccountScope(work)) {
                    message.value = error.toUserFacingMessage("头像上传失败，请稍后重试")
                }
            }
        }
    }

    suspend fun uploadPreparedAccountAvatar(avatar: ImportedAvatar): Result<Unit> {
        // 没有当前账号任务时直接返回失败。
        val work = accountScopedWorkRegistry.currentWork()
            ?: return Result.failure(IllegalStateException("请先登录账号后再更换头像"))
        // This checks the scope before any session lookup or upload starts.
        requireCurrentAccountScope(work)
        val session = sessionStore.readSession()
            ?: return Result.failure(IllegalStateException("请先登录账号后再更换头像"))
        val accountRepository = accountCloudRepository()
            ?: return Result.failure(IllegalStateException("头像服务暂不可用，请稍后重试"))
        return runCatching {
            accountRepository.uploadAvatar(session.userId, avatar)
            requireCurrentAccountScope(work)
        }.onSuccess {
            message.value = "头像已同步到当前账号"
        }.map {
            Unit
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }.recoverCatching { error ->
            val detail = error.message.orEmpty()
            // A version conflict gets its own prompt to pick the avatar again; every other error
            // gets the generic mapping.
            val friendlyMessage = if (detail.contains("PROFILE_VERSION_CONFLICT")) {
                "账号资料已更新，请重新选择头像"
            } else {
                error.toUserFacingMessage("头像上传失败，请稍后重试")
            }
            // The message is only set while the same account scope is still current, so another
            // account never sees this error.
            if (isCurrentAccountScope(work)) {
                message.value = friendlyMessage
            }
            // Rethrowing makes the returned Result a failure whose message is the friendly text,
            // with the original error kept as its cause.
            throw IllegalStateException(friendlyMessage, error)
        }
    }

    fun clearAccountAvatar() {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val accountRepository = accountCloudRepository() ?: return@launchAccountScopedWork
            // 删除后再次确认仍是同一账号窗口，才提示清除成功。
            runCatching {
                accountRepository.deleteAvatar(work.identity.userId)
                requireCurrentAccountScope(work)
            }.onSuccess {
                message.value = "头像已从当前账号清除"
            }.onFailure { error ->
                if (error is CancellationException) throw error
                if (isCurrentAccountScope(work)) {
                    message.value = error.toUserFacingMessage("头像清除失败，请稍后重试")
                }
            }
        }
    }

    fun markPlatformMessageRead(messageId: String) {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val accountRepository = accountCloudRepository() ?: return@launchAccountScopedWork
            // 标记已读失败时不提示，只有取消会继续抛出。
            runCatching {
                accountRepository.markMessageRead(work.identity.userId, messageId)
                requireCurrentAccountScope(work)
            }.onFailure { error ->
                if (error is CancellationException) throw error
            }
        }
    }

}
