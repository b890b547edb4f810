package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

/**
 * Lazy-list entry for the orders card; its arguments are passed on unchanged.
 */
@Composable
internal fun HistoricalOrdersSection(
    presentation: HistoricalStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    HistoricalOrdersCard(presentation, startAnimations, animationRegistry)
}
