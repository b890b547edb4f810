/*
 * Builds lazy-list item content for the points centre's status message, inset by sidePadding with
 * a 14dp top gap.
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
 * An error wins: when both are set, errorMessage shows and isError is true. When neither is set,
 * the message is empty and isError is false.
 */
internal fun PointsMessageItem(
    state: PointsCenterUiState,
    sidePadding: Dp
): @Composable LazyItemScope.() -> Unit = {
    PointsMessage(
        message = state.errorMessage ?: state.actionMessage.orEmpty(),
        isError = state.errorMessage != null,
        modifier = Modifier.padding(
            start = sidePadding,
            top = 14.dp,
            end = sidePadding,
        ),
    )
}
