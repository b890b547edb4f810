/*
 * Stores the ledger image section's arguments and, when invoked as a composable, passes them
 * unchanged and in order to LedgerImageSection.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

class ProjectDetailScreenLambda10(
    val items: List<LedgerMediaRef>,
    val startValue: Double,
    val endValue: Double,
    val enabled: Boolean,
    val onSelect: (Int) -> Unit,
    val onClear: () -> Unit
) {
    @Composable
    operator fun invoke() {
        LedgerImageSection(items, startValue, endValue, enabled, onSelect, onClear)
    }
}
