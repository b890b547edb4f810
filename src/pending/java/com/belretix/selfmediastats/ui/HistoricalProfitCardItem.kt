package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy-list entry that only forwards its three constructor values to the profit card.
 */
internal class HistoricalProfitCardItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        HistoricalProfitCard(presentation, startAnimations, animationRegistry)
    }
}
