/*
 * Wraps the shared back button as a RowScope slot for the ledger top bar and forwards the given
 * callback.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

private class PointsLedgerTopBarBack(private val onBack: () -> Unit) {
    @Composable
    fun invoke(receiver: RowScope) {
        UnifiedBackButton(onBack = onBack)
    }
}
