/*
 * Renders a fixed string in bold, so a button or bar can take it directly as its RowScope content
 * lambda.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class LedgerBottomActionBarLabel(
    private val text: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        buttonScope: RowScope
    ) {
        Text(
            text = text,
            fontWeight = OemFontWeights.bold
        )
    }
}
