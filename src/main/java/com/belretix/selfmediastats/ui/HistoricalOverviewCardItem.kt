/*
 * Wraps the overview card as an invokable lazy-list item that holds the presentation and animation
 * settings from construction and renders them on each invoke.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HistoricalOverviewCardItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        HistoricalOverviewCard(presentation, startAnimations, animationRegistry)
    }
}
