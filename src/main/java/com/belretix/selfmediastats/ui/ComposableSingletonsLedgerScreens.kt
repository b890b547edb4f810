package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$LedgerScreensKt` {

/**
 * Label of the rename button under the ledger settings rows.
 */
internal val renameLedgerLabel: @Composable RowScope.() -> Unit =
    {
        Text("重命名账本", color = unifiedAppPrimary)
    }

/**
 * Label of the outlined permanent-delete button, in the danger colour of its border.
 */
internal val deleteLedgerPermanentlyLabel: @Composable RowScope.() -> Unit =
    {
        Text("永久删除账本", color = unifiedDanger, fontWeight = OemFontWeights.semiBold)
    }
}
