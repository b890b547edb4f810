/*
 * Wraps the shared back button as top-bar RowScope content that calls onBack.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal fun PointsTopBarBackButton(
    onBack: () -> Unit
): @Composable RowScope.() -> Unit = {
    UnifiedBackButton(onBack = onBack)
}
