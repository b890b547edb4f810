/*
 * Wraps PersonalCenterHeroStack as a lazy-list item. It holds the presentation, three click
 * callbacks, the top inset and the spec, so the stack can be invoked later inside a LazyItemScope.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

internal class PersonalCenterHeroItem(
    private val presentation: PersonalCenterPresentation,
    private val onProfileClick: () -> Unit,
    private val onCheckInClick: () -> Unit,
    private val onBenefitClick: () -> Unit,
    private val topInset: Dp,
    private val spec: FigmaLandingUiSpec,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PersonalCenterHeroStack(
            presentation = presentation,
            onProfileClick = onProfileClick,
            onCheckInClick = onCheckInClick,
            onBenefitClick = onBenefitClick,
            topContentInset = topInset,
            spec = spec,
        )
    }
}
