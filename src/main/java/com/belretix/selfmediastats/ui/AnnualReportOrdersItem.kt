/*
 * Hosts the orders card as a lazy-list item, passing the presentation, the animation start flag
 * and the shared animation registry through unchanged.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AnnualReportOrdersItem(
    presentation: AnnualStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    AnnualOrdersCard(presentation, startAnimations, animationRegistry)
}
