/*
 * Lazy-list item that forwards the whole presentation, the animation start flag and the shared
 * animation registry to AnnualProfitCard.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AnnualProfitItem(
    private val presentation: AnnualStatisticsPresentation,
    private val startAnimations: Boolean,
    private val animationRegistry: AnnualAnimationRegistry,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnnualProfitCard(presentation, startAnimations, animationRegistry)
    }
}
