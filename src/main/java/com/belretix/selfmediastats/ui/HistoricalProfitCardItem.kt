package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

/**
 * Lazy-list entry that only forwards its three arguments to the profit card.
 */
@Composable
internal fun HistoricalProfitSection(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    HistoricalProfitCard(presentation, startAnimations, animationRegistry)
}
