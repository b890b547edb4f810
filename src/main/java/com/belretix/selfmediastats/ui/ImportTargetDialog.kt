package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

/**
 * Asks how a workbook goes into the current ledger before the file picker opens: appended to the
 * projects already there, or replacing them. The choice is handed on as replaceExisting.
 */
@Composable
fun ImportTargetDialog(
    ledgerName: String?,
    onDismiss: () -> Unit,
    onSelect: (replaceExisting: Boolean) -> Unit,
) {
    GlassDialogScaffold(
        title = "数据导入",
        subtitle = ledgerName?.let { "导入到当前账本「$it」" },
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction("取消", onDismiss)
            GlassDialogDangerButton("覆盖导入") { onSelect(true) }
            GlassDialogPrimaryButton("追加导入") { onSelect(false) }
        },
    ) {
        GlassDialogNote("追加导入：保留账本中已有的项目，加入文件中的项目和收款。")
        GlassDialogNote("覆盖导入：先清空当前账本的项目和收款，再导入文件内容。")
    }
}
