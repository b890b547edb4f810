/*
 * Renders the security-and-support group of list rows as a lazy-list item. It feeds
 * presentation.securitySupportActions to PersonalCenterActionGroup and uses onListAction as the
 * callback.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class PersonalCenterSecurityActionsItem(
    private val presentation: PersonalCenterPresentation,
    private val onListAction: (PersonalCenterListAction) -> Unit,
    private val sidePadding: Dp,
    private val spec: FigmaLandingUiSpec,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PersonalCenterActionGroup(
            title = "安全与支持",
            actions = presentation.securitySupportActions,
            updateValue = presentation.updateValue,
            onAction = onListAction,
            horizontalPadding = sidePadding,
            rowHeight = spec.appRowHeightDp.dp,
        )
    }
}
