/*
 * Renders the ledger list and a delete confirmation dialog that sits outside the lazy scaffold.
 * The rows, the current-ledger marker and the delete entry all read from the one
 * LedgerSessionState passed in. The only local state is showDelete: the delete row sets it, and
 * the dialog clears it on dismiss or confirm. Switching, opening settings, creating and deleting
 * are all passed to the caller as callbacks, so this screen changes no ledger itself.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.LedgerWriteAccess

/**
 * Lists the ledgers of the session. Tapping another ledger switches to it; tapping the current one
 * opens its settings. New ledgers are created through onOpenCreateLedger, and the current ledger can
 * be deleted for good after its name is typed.
 */
@Composable
fun LedgerManagementScreen(
    ledgerSession: LedgerSessionState,
    projectCount: Int,
    onBack: () -> Unit,
    onSwitchLedger: (ledgerId: String) -> Unit,
    onDeleteLedger: (typedName: String) -> Unit,
    onOpenLedgerSettings: () -> Unit,
    onOpenCreateLedger: () -> Unit,
) {
    // Held with remember, so the open flag survives recomposition but resets to false when the
    // screen leaves composition.
    val showDelete = remember { mutableStateOf(false) }
    // May be null; in that case neither the delete section nor the dialog is drawn.
    val currentLedger = ledgerSession.currentLedger

    UnifiedMineScaffold(title = "账本管理", padding = PaddingValues(), onBack = onBack) {
        item {
            // The subtitle shows used count over limit; for example, 3 ledgers with a limit of 5
            // reads 3/5.
            UnifiedMineSection(
                title = "我的账本",
                subtitle = "${ledgerSession.ledgers.size}/${ledgerSession.ledgerLimit}",
            ) {
                // The index only drives showDivider. Every row except the last gets a divider, so
                // with 3 ledgers rows 0 and 1 are divided and row 2 is not.
                ledgerSession.ledgers.forEachIndexed { index, ledger ->
                    val current = ledger.id == ledgerSession.currentLedgerId
                    // The stored template string is mapped back to a LedgerTemplate before its
                    // card title is taken; how an unrecognised string is handled is decided inside
                    // fromStorage.
                    val templateTitle = displayName(LedgerTemplate.fromStorage(ledger.template))
                    // The test tag is keyed by the ledger's name, not its id.
                    Column(modifier = Modifier.testTag("ledger_management_item_${ledger.name}")) {
                        // Only the current row shows the project count and the 当前账本 value. Its
                        // click opens settings rather than switching, while any other row passes
                        // its own id to onSwitchLedger.
                        UnifiedMineRow(
                            icon = SmjAppIcons.book,
                            title = ledger.name,
                            subtitle = if (current) "$templateTitle · $projectCount 个项目" else templateTitle,
                            value = if (current) "当前账本" else null,
                            valueColor = SmjAppColors.actionPrimary,
                            showDivider = index < ledgerSession.ledgers.lastIndex,
                            onClick = if (current) onOpenLedgerSettings else { { onSwitchLedger(ledger.id) } },
                        )
                    }
                }
            }
        }
        // The create button is always shown, whatever the ledger count or limit; any limit check
        // is left to onOpenCreateLedger.
        item {
            Button(
                onClick = onOpenCreateLedger,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget)
                    .testTag("ledger_management_create"),
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
            ) {
                Icon(SmjAppIcons.add, contentDescription = null)
                Text("新建账本", style = SmjAppTextStyles.label)
            }
        }
        // Deleting is offered for the current ledger only, to editors.
        if (currentLedger != null && ledgerSession.writeAccess == LedgerWriteAccess.Editable) {
            item {
                UnifiedMineSection(title = "删除账本") {
                    UnifiedMineRow(
                        icon = SmjAppIcons.delete,
                        title = "永久删除「${currentLedger.name}」",
                        tint = unifiedDanger,
                        showDivider = false,
                        onClick = { showDelete.value = true },
                    )
                }
            }
        }
    }

    // currentLedger is checked again here, so if the session loses its current ledger while the
    // flag is set, the dialog is simply not drawn.
    if (showDelete.value && currentLedger != null) {
        // The flag is cleared before onDeleteLedger runs, so the dialog closes whatever the
        // deletion then does. The typed name is passed on as entered; the dialog only gates the
        // confirm button.
        LedgerDeleteConfirmDialog(
            ledgerName = currentLedger.name,
            writeAccess = ledgerSession.writeAccess,
            onDismiss = { showDelete.value = false },
            onConfirm = { typedName ->
                showDelete.value = false
                onDeleteLedger(typedName)
            },
        )
    }
}
