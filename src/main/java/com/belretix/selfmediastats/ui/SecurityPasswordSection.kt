/*
 * Adds a lazy-list section for password and device settings. One row reopens PIN setup by setting
 * the shared setup flag. The other is a static auto-lock row with no click action.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal fun LazyListScope.SecurityPasswordSection(
    showPasswordSetupState: MutableState<Boolean>,
) {
    item {
        UnifiedMineSection(title = "密码与设备") {
            UnifiedMineRow(
                icon = SmjAppIcons.settings,
                title = "修改数字密码",
                onClick = { setShowPasswordSetup(showPasswordSetupState, true) },
            )
            UnifiedMineRow(
                icon = SmjAppIcons.success,
                title = "自动锁定",
                value = "离开即锁",
            )
        }
    }
}
