/*
 * Renders the primary action's label in bold as row-scoped content; the function type requires the
 * RowScope receiver, but the body does not use it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PrimaryActionLabel(
    private val primaryAction: ProjectPrimaryAction,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(receiver: RowScope) {
        Text(
            text = primaryAction.label,
            fontWeight = OemFontWeights.bold,
        )
    }
}
