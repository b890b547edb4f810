/*
 * Checks the local lock input with the app lock manager and marks the app unlocked on a match,
 * clearing any message. A mismatch changes nothing here, and an error shows a fallback message.
 * The busy flag is reset in finally on every outcome, including cancellation.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.security.AppLockManager

import java.util.concurrent.CancellationException

internal suspend fun verifyAppUnlockInput(
    appLockManager: AppLockManager,
    input: String,
    isAppUnlocked: MutableState<Boolean>,
    appUnlockMessage: MutableState<String?>,
    appUnlockLocalBusy: MutableState<Boolean>,
) {
    try {
        if (appLockManager.verifyCurrentLock(input)) {
            isAppUnlocked.value = true
            appUnlockMessage.value = null
        }
    } catch (cancellationException: CancellationException) {
        // Cancellation is rethrown rather than being shown as a verification error.
        throw cancellationException
    } catch (throwable: Throwable) {
        appUnlockMessage.value = throwable.toUserFacingMessage("\u5b89\u5168\u9501\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
    } finally {
        appUnlockLocalBusy.value = false
    }
}
