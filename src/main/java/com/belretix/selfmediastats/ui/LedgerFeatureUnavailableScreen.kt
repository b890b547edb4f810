package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

/**
 * Shown in place of a feature the open ledger's template does not offer: the fixed title and
 * message, with only a way back.
 */
@Composable
fun LedgerFeatureUnavailableScreen(
    padding: PaddingValues,
    title: String,
    message: String,
    onBack: () -> Unit,
) {
    UnifiedMineScaffold(title = title, padding = padding, onBack = onBack) {
        item {
            UnifiedEmptyState(
                iconText = "∅",
                title = title,
                body = message,
                density = UnifiedEmptyStateDensity.Prominent,
            )
        }
    }
}
