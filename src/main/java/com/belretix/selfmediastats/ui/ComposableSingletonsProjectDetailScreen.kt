/*
 * Provides two fixed RowScope labels for project detail actions. The edit label uses the app
 * primary color in bold. The trash label uses a literal ARGB color instead of a theme token.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsProjectDetailScreen {

internal val editActionLabel: @Composable RowScope.() -> Unit = { 
        Text(
            text = "编辑",
            color = unifiedAppPrimary,
            fontWeight = OemFontWeights.bold,
        )
    }

internal val moveToTrashLabel: @Composable RowScope.() -> Unit = { 
        Text(
            text = "移至回收站",
            color = Color(0xFFD92D20),
        )
    }
}
