package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal

/**
 * Asks before a deal goes to the recycle bin. Nothing is deleted here: onConfirm does it, and the
 * deal can be restored from 回收站 until it expires there.
 */
@Composable
internal fun DeleteDealConfirmationDialog(
    deal: Deal,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    GlassDialogScaffold(
        title = "移至回收站",
        subtitle = sketchDealTitle(deal),
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction("取消", onDismiss)
            GlassDialogDangerButton(text = "确认删除", onClick = onConfirm)
        },
    ) {
        GlassDialogNote("删除后可在「我的 › 数据管理 › 回收站」中恢复。")
    }
}
