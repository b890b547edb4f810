/*
 * Uploads or clears the signed-in account's avatar, each as account-scoped work. Both methods
 * check the scope before and after the remote call. A success message follows only a clean run,
 * and a failure message shows only if the scope is still current when the error arrives.
 * Cancellation is rethrown, not reported.
 */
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
                // The second scope check runs inside runCatching, so anything it raises goes to
                // onFailure, where the message is dropped unless the scope is still current.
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

    fun clearAccountAvatar() {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            // As in pickAccountAvatar, a missing account repository ends the work with no message.
            val accountRepository = accountCloudRepository() ?: return@launchAccountScopedWork
            // 删除后再次确认仍是同一账号窗口，才提示清除成功。
            runCatching {
                // Uses the user id captured in the work's identity, not whichever account is
                // current later.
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

}
