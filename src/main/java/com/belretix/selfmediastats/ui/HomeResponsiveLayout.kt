/*
 * Fixed home task-card dimensions, plus a function that derives horizontal padding and content
 * width from the viewport width.
 */
package com.belretix.selfmediastats.ui

const val HOME_TASK_CARD_HEIGHT_DP = 310
const val HOME_TASK_COUNTDOWN_SECTION_HEIGHT_DP = 132
const val HOME_TASK_CONTENT_HEIGHT_DP = 178
const val HOME_TASK_COUNTDOWN_TILE_HEIGHT_DP = 58
const val HOME_TASK_COUNTDOWN_NUMBER_SP = 30
const val HOME_TASK_COUNTDOWN_UNIT_SP = 17
const val HOME_TASK_ACTION_HEIGHT_DP = 36

fun homeResponsiveLayout(viewportWidthDp: Int): HomeResponsiveLayoutSpec {
    // Negative widths are clamped to zero.
    val width = viewportWidthDp.coerceAtLeast(0)
    // Padding tiers: widths under 360 get 12, widths under 480 get 20, and all others get 24.
    val outerHorizontalPadding = when {
        width < 360 -> 12
        width < 480 -> 20
        else -> 24
    }
    val availableContentWidth = (width - outerHorizontalPadding * 2).coerceAtLeast(0)
    // Content width is capped at 432. A width of 400 gives padding 20 and content 360, while 600
    // gives padding 24 and min(552, 432) = 432.
    return HomeResponsiveLayoutSpec(
        outerHorizontalPaddingDp = outerHorizontalPadding,
        contentWidthDp = minOf(availableContentWidth, 432),
    )
}
