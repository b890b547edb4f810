package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

/**
 * Shows the account sync dialog that [state] names, if any: the strategy choice (merge, cloud
 * only, or later), the confirmation before the cloud data replaces this device's deals, and the
 * confirmation before the cloud deals are cleared. Buttons are disabled while a sync runs.
 */
@Composable
internal fun AccountSyncDialogs(
    state: AccountSyncUiState,
    onChooseMerge: () -> Unit,
    onChooseRemoteOnly: () -> Unit,
    onConfirmRemoteOnly: () -> Unit,
    onConfirmClearRemote: () -> Unit,
    onDefer: () -> Unit,
    onDismiss: () -> Unit,
) {
    when (state.dialog) {
        AccountSyncDialog.Strategy -> GlassDialogScaffold(
            title = "选择同步方式",
            subtitle = state.remoteDealCount?.let { "云端已有 $it 条商单" },
            onDismiss = onDismiss,
            actions = {
                GlassDialogTextAction(text = "暂不处理", onClick = onDefer)
                GlassDialogTextAction(text = "仅用云端", onClick = onChooseRemoteOnly)
                GlassDialogPrimaryButton(text = "合并同步", enabled = !state.isBusy, onClick = onChooseMerge)
            },
        ) {
            GlassDialogNote("合并同步：本机商单与云端商单合并，之后双向同步。")
            GlassDialogNote("仅用云端：用云端商单替换本机商单。")
        }

        AccountSyncDialog.RemoteOnlyConfirm -> GlassDialogScaffold(
            title = "仅使用云端数据",
            onDismiss = onDismiss,
            actions = {
                GlassDialogTextAction(text = "取消", onClick = onDismiss)
                GlassDialogDangerButton(text = "确认使用云端", enabled = !state.isBusy, onClick = onConfirmRemoteOnly)
            },
        ) {
            GlassDialogNote("本机商单将被云端数据替换，替换后无法撤销。")
        }

        AccountSyncDialog.ClearRemoteConfirm -> GlassDialogScaffold(
            title = "清空云端商单",
            onDismiss = onDismiss,
            actions = {
                GlassDialogTextAction(text = "取消", onClick = onDismiss)
                GlassDialogDangerButton(text = "确认清空", enabled = !state.isBusy, onClick = onConfirmClearRemote)
            },
        ) {
            GlassDialogNote("清空后，同账号其他设备将不再拉取这些云端商单；本机商单会保留，可再次点击立即同步重新上云。")
        }

        null -> Unit
    }
}
