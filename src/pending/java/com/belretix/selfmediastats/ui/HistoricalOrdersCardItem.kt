package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy-list entry for the orders card; the item scope is ignored and only constructor state is
 * passed.
 */
internal class HistoricalOrdersCardItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        HistoricalOrdersCard(presentation, startAnimations, animationRegistry)
    }
}
