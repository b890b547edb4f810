/*
 * Saves a new PIN through the lock manager and reports the outcome through shared UI state. On
 * success, the setup flag is cleared and a confirmation is shown. Any thrown error becomes a
 * user-facing message, with a fallback text.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.security.AppLockManager

internal suspend fun setDigitalPasswordLock(
    appLockManager: AppLockManager,
    pin: String,
    showPasswordSetupState: MutableState<Boolean>,
    lockMessageState: MutableState<String?>,
) {
    runCatching { appLockManager.setPinLock(pin) }
        .onSuccess {
            setShowPasswordSetup(showPasswordSetupState, false)
            setLockMessage(lockMessageState, "安全锁已开启")
        }
        .onFailure { error ->
            setLockMessage(lockMessageState, error.toUserFacingMessage("数字密码设置失败，请稍后重试"))
        }
}
