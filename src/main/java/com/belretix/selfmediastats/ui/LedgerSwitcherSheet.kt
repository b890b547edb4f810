/*
 * Shows the session's ledgers in a modal bottom sheet. Each ledger row, the new-ledger button and
 * the management link all call onDismiss along with their own callback, so the sheet closes
 * whatever is chosen. A ledger row calls onSelectLedger first and dismisses afterwards, while the
 * two buttons dismiss first and then call onward. The session is only read here; the current
 * ledger is marked by comparing each id with currentLedgerId.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.data.LedgerTemplate

/**
 * Lists the ledgers to switch between, with 新建账本 and 账本管理 below. Picking a ledger hands
 * its id on and closes the sheet.
 */
@Composable
internal fun LedgerSwitcherSheet(
    session: LedgerSessionState,
    onSelectLedger: (String) -> Unit,
    onCreateLedger: () -> Unit,
    onManageLedgers: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        modifier = Modifier.testTag("ledger_switcher_sheet"),
        containerColor = SmjAppColors.backgroundSurface,
    ) {
        // navigationBarsPadding keeps the bottom buttons clear of the system navigation bar; the
        // extra bottom padding adds space beneath them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = SmjAppSpacing.space20)
                .padding(bottom = SmjAppSpacing.space24),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text("切换账本", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
            // Rows follow the session's list order, with no sorting here.
            session.ledgers.forEach { ledger ->
                val current = ledger.id == session.currentLedgerId
                // A tap calls onSelectLedger even for the current ledger, passing its own id;
                // whether that does anything is up to the receiver.
                Surface(
                    onClick = {
                        onSelectLedger(ledger.id)
                        onDismiss()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SmjAppSizes.touchTarget)
                        .testTag("ledger_switcher_item_${ledger.name}"),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    color = if (current) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSubtle,
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = SmjAppSpacing.space16),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the name all spare width, which pushes the template
                        // title and check icon to the row's end.
                        Text(
                            text = ledger.name,
                            modifier = Modifier.weight(1f),
                            style = SmjAppTextStyles.body,
                            color = if (current) SmjAppColors.actionPrimary else SmjAppColors.textPrimary,
                        )
                        // Produces the same text as displayName in the settings screen, computed
                        // inline from the stored template string.
                        Text(
                            text = LedgerPresentation.templateCard(LedgerTemplate.fromStorage(ledger.template)).title,
                            style = SmjAppTextStyles.caption,
                            color = SmjAppColors.textSecondary,
                        )
                        if (current) {
                            // The content description gives screen readers the current-ledger
                            // meaning that the colours and icon carry visually.
                            Icon(SmjAppIcons.check, contentDescription = "当前账本", tint = SmjAppColors.actionPrimary)
                        }
                    }
                }
            }
            // The label comes from LedgerSwitcherNewLedgerLabel, called with the session and then
            // invoked with the button's row scope as receiver, so its text can depend on the
            // session.
            OutlinedButton(
                onClick = {
                    onDismiss()
                    onCreateLedger()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget)
                    .testTag("ledger_switcher_new"),
                shape = RoundedCornerShape(SmjAppRadii.control),
            ) { LedgerSwitcherNewLedgerLabel(session)(this) }
            // Centered inside the sheet's column as the last entry.
            TextButton(
                onClick = {
                    onDismiss()
                    onManageLedgers()
                },
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) { Text("账本管理") }
        }
    }
}
