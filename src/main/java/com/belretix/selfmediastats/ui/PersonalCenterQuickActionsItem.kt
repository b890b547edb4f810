/*
 * Renders the quick-action row as a lazy-list item. It gives PersonalCenterQuickActions the
 * presentation's quickActions and its claimable-points flag, and routes each chosen
 * PersonalCenterQuickAction to onQuickAction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class PersonalCenterQuickActionsItem(
    private val presentation: PersonalCenterPresentation,
    private val onQuickAction: (PersonalCenterQuickAction) -> Unit,
    private val spec: FigmaLandingUiSpec,
    private val sidePadding: Dp,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PersonalCenterQuickActions(
            actions = presentation.quickActions,
            hasClaimablePoints = presentation.hasClaimablePoints,
            onAction = onQuickAction,
            spec = spec,
            modifier = Modifier.padding(horizontal = sidePadding),
        )
    }
}
