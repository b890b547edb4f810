/*
 * Picks side padding by viewport-width band and sizes content from the remaining width.
 */
@file:JvmName("FigmaLandingUiSpecKt")

package com.belretix.selfmediastats.ui

internal fun figmaLandingUiSpec(viewportWidthDp: Int): FigmaLandingUiSpec {
    val safeWidth = viewportWidthDp.coerceAtLeast(0)
    val preferredPadding = when {
        safeWidth <= 340 -> 14
        safeWidth <= 431 -> 20
        else -> 24
    }
    // For example, 360 gives padding 20 and content 320; any result above 432 is capped.
    val contentWidth = (safeWidth - preferredPadding * 2).coerceAtLeast(0)
    return FigmaLandingUiSpec(
        sidePaddingDp = preferredPadding,
        contentWidthDp = minOf(432, contentWidth),
    )
}
