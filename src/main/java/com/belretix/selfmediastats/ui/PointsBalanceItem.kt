/*
 * Builds lazy-list item content for the balance and check-in section, passing the state and all
 * three callbacks by position to PointsBalanceAndCheckIn.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.belretix.selfmediastats.points.PointsCenterUiState

/**
 * The returned lambda composes only when it is invoked in a lazy item scope.
 */
internal fun PointsBalanceItem(
    state: PointsCenterUiState,
    sidePadding: Dp,
    onOpenLedger: () -> Unit,
    onDailyCheckIn: () -> Unit,
    onClaimTask: (String) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    PointsBalanceAndCheckIn(
        state,
        sidePadding,
        onOpenLedger,
        onDailyCheckIn,
        onClaimTask,
    )
}
