/*
 * Maps each breakdown item to a brand color chosen by its name.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

import com.belretix.selfmediastats.domain.CategoryBreakdown

private val PlatformPieColorSelector: (CategoryBreakdown) -> Color = { item ->
    Color(platformBrandColorArgb(item.name))
}
