/*
 * Runs logout cleanup, through the repository when one is given or else directly on the session
 * store. It reports the result as a Boolean and in two Compose states: success clears the failure
 * flag and message, while any other error sets them so the UI can offer a retry.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.SessionStore
import java.util.concurrent.CancellationException

private suspend fun localCleanupSucceeded(
    authRepository: AuthRepository?,
    accountSessionStore: SessionStore,
    logoutCleanupFailed: MutableState<Boolean>,
    launchAuthMessage: MutableState<String?>
): Boolean =
    try {
        // Without a repository the local session is invalidated and cleared directly.
        if (authRepository != null) {
            authRepository.logout()
        } else {
            accountSessionStore.invalidateSession()
            accountSessionStore.clearInvalidatedSession()
        }
        logoutCleanupFailed.value = false
        launchAuthMessage.value = null
        true
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops rather than being reported as a
        // failed logout.
        throw e
    } catch (e: Throwable) {
        logoutCleanupFailed.value = true
        launchAuthMessage.value = "退出未完成，将在下次打开时重试；也可重新登录"
        false
    }
