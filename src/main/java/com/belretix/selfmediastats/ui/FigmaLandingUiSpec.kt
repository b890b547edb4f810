/*
 * Bundles the dp measurements of a landing screen layout: top bar, personal hero, quick-action
 * strip, list rows, product cards and membership benefits.
 */
package com.belretix.selfmediastats.ui

/**
 * Only side padding and content width lack defaults, so callers must pass them; the other eighteen
 * sizes are fixed unless overridden.
 */
data class FigmaLandingUiSpec(
    val sidePaddingDp: Int,
    val contentWidthDp: Int,
    val topBarHeightDp: Int = 56,
    val personalHeroStackHeightDp: Int = 268,
    val personalHeroHeightDp: Int = 238,
    val personalQuickActionsHeightDp: Int = 108,
    val personalQuickActionsRadiusDp: Int = 20,
    val personalQuickActionsHorizontalPaddingDp: Int = 10,
    val personalQuickActionsTopPaddingDp: Int = 13,
    val personalQuickActionsBottomPaddingDp: Int = 12,
    val personalQuickActionItemHeightDp: Int = 82,
    val personalQuickActionWidthDp: Int = 60,
    val personalQuickActionIconSizeDp: Int = 42,
    val personalQuickActionIconRadiusDp: Int = 14,
    val personalQuickActionTextGapDp: Int = 12,
    val appRowHeightDp: Int = 64,
    val appDoubleRowHeightDp: Int = 64,
    val pointsTaskRowHeightDp: Int = 64,
    val pointsProductMinHeightDp: Int = 184,
    val membershipBenefitHeightDp: Int = 66,
)
