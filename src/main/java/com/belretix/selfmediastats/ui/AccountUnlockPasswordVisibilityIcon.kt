/*
 * Picks the password visibility icon from the shared state. When the password is visible it shows
 * the hide icon and the "隐藏密码" description, otherwise the show icon and "显示密码", both tinted with
 * the secondary icon color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AccountUnlockPasswordVisibilityIcon(private val passwordVisible: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (passwordVisible.value) SmjAppIcons.visibilityOff else SmjAppIcons.visibility,
            contentDescription = if (passwordVisible.value) "隐藏密码" else "显示密码",
            tint = SmjAppColors.iconSecondary
        )
    }
}
