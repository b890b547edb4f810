/*
 * Holds the home screen's layout measurements. Padding and content width must be supplied, while
 * the column count, nav item count and task-card sizes default to the HOME_TASK constants unless a
 * caller overrides them.
 */
package com.belretix.selfmediastats.ui

data class HomeResponsiveLayoutSpec(
    val outerHorizontalPaddingDp: Int,
    val contentWidthDp: Int,
    val overviewColumnCount: Int = 3,
    val bottomNavItemCount: Int = 3,
    val taskCardHeightDp: Int = HOME_TASK_CARD_HEIGHT_DP,
    val countdownSectionHeightDp: Int = HOME_TASK_COUNTDOWN_SECTION_HEIGHT_DP,
    val taskContentHeightDp: Int = HOME_TASK_CONTENT_HEIGHT_DP,
    val countdownTileHeightDp: Int = HOME_TASK_COUNTDOWN_TILE_HEIGHT_DP,
    val countdownNumberSp: Int = HOME_TASK_COUNTDOWN_NUMBER_SP,
    val countdownUnitSp: Int = HOME_TASK_COUNTDOWN_UNIT_SP,
    val taskActionHeightDp: Int = HOME_TASK_ACTION_HEIGHT_DP,
)
