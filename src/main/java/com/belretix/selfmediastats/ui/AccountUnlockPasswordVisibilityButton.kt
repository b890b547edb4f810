/*
 * An icon button that flips the shared passwordVisible state on each tap and is disabled while
 * busy. The icon inside reads that same state object, so the icon and the visibility stay in step.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AccountUnlockPasswordVisibilityButton(
    private val isBusy: Boolean,
    private val passwordVisible: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = { passwordVisible.value = !passwordVisible.value },
            enabled = !isBusy,
            content = AccountUnlockPasswordVisibilityIcon(passwordVisible)
        )
    }
}
