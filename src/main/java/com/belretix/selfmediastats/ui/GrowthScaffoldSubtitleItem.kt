/*
 * Draws a subtitle as lazy-list item content, in the theme's bodyMedium style and onSurfaceVariant
 * color. It implements the (LazyItemScope) -> Unit function type, so an instance can be passed as
 * that function.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
private class GrowthScaffoldSubtitleItem(
    private val subtitle: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
