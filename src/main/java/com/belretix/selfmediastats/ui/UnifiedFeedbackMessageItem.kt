/*
 * Shows the given message as one small, danger-coloured text item inside a lazy list.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class UnifiedFeedbackMessageItem(private val message: String) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(message, color = unifiedDanger, style = MaterialTheme.typography.bodySmall)
    }
}
