/*
 * Shows one AlertDialog for an AccountConfirmation, picking title, message and confirm label by
 * whether it is Logout; every other value gets the deletion texts. The caller's onConfirm and
 * onDismiss do the work, and isBusy disables both buttons and ignores dismiss requests.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Asks before logging out or before starting the account deletion. While [isBusy] neither button
 * nor an outside tap closes it.
 */
@Composable
internal fun AccountConfirmationDialog(
    confirmation: AccountConfirmation,
    isBusy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val logout = confirmation == AccountConfirmation.Logout
    AlertDialog(
        onDismissRequest = { if (!isBusy) onDismiss() },
        title = { Text(if (logout) "退出登录" else "注销账号") },
        text = {
            Text(
                if (logout) {
                    "退出登录不会删除本机账本"
                } else {
                    "注销需要验证当前手机号，注销后账号不可恢复"
                }
            )
        },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !isBusy,
            ) {
                // The confirm label receives isBusy and is marked destructive for logout and
                // deletion alike.
                AccountActionConfirmationButtonLabel(
                    isBusy,
                    if (logout) "退出登录" else "继续注销",
                    destructive = true,
                )(this)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isBusy) { Text("取消") }
        },
    )
}
