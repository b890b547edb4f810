/*
 * Builds lazy-list item content for the points task section, with a 20dp top gap and sidePadding
 * as its horizontal padding.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.points.PointsCenterUiState

/**
 * The claim callback gets the section's String argument unchanged.
 */
internal fun PointsTaskItem(
    state: PointsCenterUiState,
    sidePadding: Dp,
    onClaimTask: (String) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    PointsTaskSection(
        state = state,
        horizontalPadding = sidePadding,
        onClaim = onClaimTask,
        modifier = Modifier.padding(top = 20.dp),
    )
}
