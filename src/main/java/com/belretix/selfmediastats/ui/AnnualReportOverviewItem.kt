/*
 * Hosts the overview card as a lazy-list item, passing the presentation, the animation start flag
 * and the shared animation registry through unchanged.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AnnualReportOverviewItem(
    presentation: AnnualStatisticsPresentation,
    startAnimations: Boolean,
    animationRegistry: AnnualAnimationRegistry
) {
    AnnualOverviewCard(presentation, startAnimations, animationRegistry)
}
