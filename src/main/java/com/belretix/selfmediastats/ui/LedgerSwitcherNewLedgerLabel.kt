/*
 * Builds the label of the switcher's new-ledger button: an add icon, a 6dp gap and bold text. The
 * wording depends on the session's ledgerLimit and its current ledgers.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LedgerSwitcherNewLedgerLabel(
    private val session: LedgerSessionState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        buttonScope: RowScope
    ) {
        Icon(
            imageVector = SmjAppIcons.add,
            contentDescription = null
        )
        Spacer(
            modifier = Modifier.width(6.dp)
        )
        Text(
            text = if (session.ledgerLimit <= 1) {
                if (session.ledgers.isEmpty()) {
                    "新建账本"
                } else {
                    "新建账本 · 会员权益"
                }
            } else {
                "新建账本"
            },
            fontWeight = OemFontWeights.bold
        )
    }
}
