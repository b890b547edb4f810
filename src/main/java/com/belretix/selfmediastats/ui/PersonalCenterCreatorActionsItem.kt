/*
 * Renders the creator-and-data group of list rows as one lazy-list item. It passes the
 * presentation's creatorDataActions to PersonalCenterActionGroup and hands onListAction over as
 * the group's action callback.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class PersonalCenterCreatorActionsItem(
    private val presentation: PersonalCenterPresentation,
    private val onListAction: (PersonalCenterListAction) -> Unit,
    private val sidePadding: Dp,
    private val spec: FigmaLandingUiSpec,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PersonalCenterActionGroup(
            title = "创作与数据",
            actions = presentation.creatorDataActions,
            updateValue = null,
            onAction = onListAction,
            horizontalPadding = sidePadding,
            rowHeight = spec.appRowHeightDp.dp,
        )
    }
}
