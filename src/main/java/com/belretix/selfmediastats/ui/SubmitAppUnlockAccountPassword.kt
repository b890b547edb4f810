/*
 * Unlocks the app by verifying the signed-in account's password through the auth repository and
 * writing the outcome into Compose state supplied by the caller. On success the local lock is
 * cleared, the app is marked unlocked, the destination becomes the PIN screen and the message is
 * cleared. A rejected password raises a failure counter and sets a field error, and any other
 * failure sets a service message.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.network.isRejectedAccountPassword
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.security.AppLockManager

import java.util.concurrent.CancellationException

internal suspend fun submitAppUnlockAccountPassword(
    model: AuthFlowViewModel,
    authRepository: AuthRepository?,
    password: String,
    appUnlockAndroidId: String,
    appUnlockDeviceName: String,
    appLockManager: AppLockManager,
    appUnlockAccountServiceMessage: MutableState<String?>,
    isAppUnlocked: MutableState<Boolean>,
    appUnlockDestination: MutableState<AppUnlockDestination>,
    appUnlockMessage: MutableState<String?>,
    appUnlockAccountFailureKey: MutableIntState,
    appUnlockAccountPasswordError: MutableState<String?>,
) {
    try {
        // A null repository shows a fixed service message and returns without touching any other
        // state.
        if (authRepository == null) {
            appUnlockAccountServiceMessage.value = "\u8d26\u53f7\u670d\u52a1\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
            return
        }
        authRepository.verifyCurrentAccountPassword(password, appUnlockAndroidId, appUnlockDeviceName)
        // The lock is cleared only after verification returns without throwing, so a failed check
        // leaves it in place.
        appLockManager.clearLock()
        isAppUnlocked.value = true
        appUnlockDestination.value = AppUnlockDestination.Pin
        appUnlockMessage.value = null
    } catch (cancellationException: CancellationException) {
        throw cancellationException
    } catch (throwable: Throwable) {
        if (throwable.isRejectedAccountPassword()) {
            // Each rejection gives the key a new value, for example 2 becomes 3, even when the
            // error text stays the same.
            appUnlockAccountFailureKey.intValue += 1
            appUnlockAccountPasswordError.value = "\u8d26\u53f7\u5bc6\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165"
        } else {
            appUnlockAccountServiceMessage.value =
                throwable.toUserFacingMessage("\u8d26\u53f7\u9a8c\u8bc1\u670d\u52a1\u6682\u65f6\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
        }
    }
}
