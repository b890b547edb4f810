/*
 * Shows an empty-state action label as bold text inside the caller's row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.UnifiedEmptyStateActionLabel(actionLabel: String) {
    Text(actionLabel, fontWeight = OemFontWeights.bold)
}
