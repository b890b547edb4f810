/*
 * Builds the open ledger's settings page and its rename and delete dialogs. The ledger's stored
 * template string is parsed once into a LedgerTemplate, which supplies the category row titles
 * through TemplatePresentation and is also handed to the information rows. Two remembered flags,
 * showRename and showDelete, are passed down to the parts that open the dialogs. Each dialog
 * clears its own flag before calling onRename or onDeletePermanently. LedgerDeleteConfirmDialog,
 * LedgerSettingRow and displayName are internal so other screens can use them; the ledger
 * management screen shows the same delete dialog.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.TemplatePresentation

/**
 * Settings of the open ledger: its name, template and creation date, its data counts, the two
 * category levels, and, for editors, renaming and permanent deletion after typing the ledger's name.
 */
@Composable
fun LedgerSettingsScreen(
    ledger: Ledger,
    writeAccess: LedgerWriteAccess,
    projectCount: Int,
    receiptCount: Int,
    categoryCount: Int,
    levelOneCount: Int,
    levelTwoCount: Int,
    onBack: () -> Unit,
    onOpenCategoryManagement: (level: Int) -> Unit,
    onRename: (String) -> Unit,
    onDeletePermanently: (typedName: String) -> Unit,
) {
    // Parsed once per composition and shared by the category labels and the information rows.
    val template = LedgerTemplate.fromStorage(ledger.template)
    // The titles of category levels 1 and 2 come from the template, so ledgers with different
    // templates show different names for the same levels.
    val labels = TemplatePresentation.forTemplate(template)
    // Both flags are plain remembered state, so an open dialog closes if the screen leaves
    // composition.
    val showRename = remember { mutableStateOf(false) }
    val showDelete = remember { mutableStateOf(false) }

    UnifiedMineScaffold(title = "账本设置", padding = PaddingValues(), onBack = onBack) {
        item {
            UnifiedMineSection(title = "账本信息") {
                Column(modifier = Modifier.padding(horizontal = SmjAppSpacing.space16)) {
                    // LedgerSettingsGroupRows is called for a value that is then invoked with this
                    // Column as receiver. It receives showRename so its rows can open the rename
                    // dialog, and writeAccess presumably to decide whether they may.
                    LedgerSettingsGroupRows(ledger, template, writeAccess, showRename)(this)
                }
            }
        }
        item {
            UnifiedMineSection(title = "账本数据") {
                // Counts are shown exactly as passed; nothing here recomputes them.
                UnifiedMineRow(icon = SmjAppIcons.file, title = "项目", value = "$projectCount 个")
                UnifiedMineRow(icon = SmjAppIcons.history, title = "收款记录", value = "$receiptCount 条", showDivider = false)
            }
        }
        item {
            // categoryCount is displayed as given and is not derived from levelOneCount plus
            // levelTwoCount here, so the three numbers can disagree if the caller passes them so.
            UnifiedMineSection(title = "分类设置", subtitle = "共 $categoryCount 个") {
                // The level is passed to onOpenCategoryManagement as a plain Int: 1 for this row
                // and 2 for the next.
                UnifiedMineRow(
                    icon = SmjAppIcons.list,
                    title = labels.primaryCategory,
                    value = "$levelOneCount 个",
                    onClick = { onOpenCategoryManagement(1) },
                )
                UnifiedMineRow(
                    icon = SmjAppIcons.list,
                    title = labels.secondaryCategory,
                    value = "$levelTwoCount 个",
                    showDivider = false,
                    onClick = { onOpenCategoryManagement(2) },
                )
            }
        }
        // Only editors may delete; other members see no delete section.
        if (writeAccess == LedgerWriteAccess.Editable) {
            item {
                UnifiedMineSection(title = "删除账本") {
                    Column(
                        modifier = Modifier.padding(SmjAppSpacing.space16),
                        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                    ) {
                        // The same call-then-invoke pattern as the information rows. The section
                        // receives showDelete so its button can open the confirmation dialog.
                        LedgerSettingsDeleteSection(showDelete)(this)
                    }
                }
            }
        }
    }

    // The dialogs are drawn after the scaffold so they overlay it. Each flag is reset before its
    // callback runs, so a failing rename or delete does not reopen the dialog.
    if (showRename.value) {
        LedgerRenameDialog(
            currentName = ledger.name,
            onDismiss = { showRename.value = false },
            onConfirm = { name ->
                showRename.value = false
                onRename(name)
            },
        )
    }
    if (showDelete.value) {
        LedgerDeleteConfirmDialog(
            ledgerName = ledger.name,
            writeAccess = writeAccess,
            onDismiss = { showDelete.value = false },
            onConfirm = { typedName ->
                showDelete.value = false
                onDeletePermanently(typedName)
            },
        )
    }
}

/**
 * One label and value line of the ledger information group.
 */
@Composable
internal fun LedgerSettingRow(
    title: String,
    detail: String,
) {
    // SpaceBetween pins the title to the left and the detail to the right. The detail is one line
    // with an ellipsis, so a long value is cut off instead of wrapping the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = SmjAppSpacing.space12),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.body)
        Text(
            text = detail,
            modifier = Modifier.padding(start = SmjAppSpacing.space12),
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.body,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The template's name as the template cards show it.
 */
internal fun displayName(template: LedgerTemplate): String =
    LedgerPresentation.templateCard(template).title

/**
 * Rename dialog. The field starts with the current name, and 保存 is enabled only when the trimmed
 * text is non-empty and differs from the current name; for example, " Work " for a ledger named
 * "Work" trims to the same name and stays disabled. onConfirm receives the trimmed text.
 */
@Composable
private fun LedgerRenameDialog(
    currentName: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Keyed on currentName, so if the name changes while the dialog is open, the edit buffer
    // resets to the new name.
    val nameState = remember(currentName) { mutableStateOf(currentName) }
    val trimmed = nameState.value.trim()
    GlassDialogScaffold(
        title = "重命名账本",
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction("取消", onDismiss)
            GlassDialogPrimaryButton(
                "保存",
                enabled = trimmed.isNotEmpty() && trimmed != currentName,
                onClick = { onConfirm(trimmed) },
            )
        },
    ) {
        GlassDialogTextField(
            value = nameState.value,
            onValueChange = { nameState.value = it },
            label = "账本名称",
            modifier = Modifier
                .fillMaxWidth()
                .testTag("ledger_rename_field"),
            singleLine = true,
        )
    }
}

/**
 * Permanent deletion is confirmed only once the ledger's exact name is typed, and only for editors
 * (LedgerPresentation.canConfirmDeletion).
 */
@Composable
internal fun LedgerDeleteConfirmDialog(
    ledgerName: String,
    writeAccess: LedgerWriteAccess,
    onDismiss: () -> Unit,
    onConfirm: (typedName: String) -> Unit,
) {
    // Starts empty rather than pre-filled, so the name must actually be typed. Keyed on
    // ledgerName, so a different ledger clears whatever was typed.
    val typedState = remember(ledgerName) { mutableStateOf("") }
    GlassDialogScaffold(
        title = "永久删除账本",
        subtitle = "请输入账本名称「$ledgerName」以确认",
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction("取消", onDismiss)
            GlassDialogDangerButton(
                "永久删除",
                enabled = LedgerPresentation.canConfirmDeletion(ledgerName, typedState.value, writeAccess),
                onClick = { onConfirm(typedState.value) },
            )
        },
    ) {
        // The warning is always shown above the field, whatever has been typed.
        GlassDialogNote("永久删除会移除该账本下的项目、收款、分类和账号矩阵，且无法恢复。")
        // onConfirm receives the typed text untrimmed. Whether it matches, and whether the user
        // may delete at all, is decided only by canConfirmDeletion through the button's enabled
        // flag.
        GlassDialogTextField(
            value = typedState.value,
            onValueChange = { typedState.value = it },
            label = "账本名称",
            modifier = Modifier
                .fillMaxWidth()
                .testTag("ledger_delete_name_field"),
            placeholder = ledgerName,
            singleLine = true,
        )
    }
}
