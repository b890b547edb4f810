/*
 * Adds one lazy-list item that shows the security lock hero card and turns its switch toggles into
 * shared UI state changes. Switching on does not enable the lock here: it only opens password
 * setup and asks for a local digit PIN first. Switching off closes setup. If the config is
 * enabled, it also clears the lock in a coroutine and reports that the old password was wiped.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belretix.selfmediastats.security.AppLockConfig
import com.belretix.selfmediastats.security.AppLockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun LazyListScope.SecurityLockHeroItem(
    switchChecked: Boolean,
    configState: State<AppLockConfig>,
    scope: CoroutineScope,
    appLockManager: AppLockManager,
    showPasswordSetupState: MutableState<Boolean>,
    lockMessageState: MutableState<String?>,
) {
    item {
        val configuration = securityConfig(configState)
        UnifiedSecurityLockHero(
            enabled = configuration.enabled,
            switchChecked = switchChecked,
            hasPassword = configuration.hasLocalPassword,
            onToggle = { next ->
                if (next) {
                    setShowPasswordSetup(showPasswordSetupState, true)
                    setLockMessage(lockMessageState, "请先设置本机数字密码")
                } else {
                    setShowPasswordSetup(showPasswordSetupState, false)
                    // The config is read again when the toggle fires. If the lock was never
                    // enabled, there is nothing to clear, so only the message is reset.
                    if (securityConfig(configState).enabled) {
                        scope.launch {
                            appLockManager.clearLock()
                            // This message is set only after clearLock completes inside the
                            // launched coroutine.
                            setLockMessage(lockMessageState, "安全锁已关闭，原密码已清空")
                        }
                    } else {
                        setLockMessage(lockMessageState, null)
                    }
                }
            },
        )
    }
}
