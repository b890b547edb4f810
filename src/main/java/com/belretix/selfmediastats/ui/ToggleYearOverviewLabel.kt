/*
 * Row-content label whose text follows showYearOverview, giving the collapse text while true and
 * the view text while false. It reads the state during composition, so a change to the flag
 * recomposes the label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ToggleYearOverviewLabel(
    private val showYearOverview: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: RowScope,
    ) {
        Text(
            text = if (showYearOverview.value) {
                "收起年度"
            } else {
                "查看年度"
            },
        )
    }
}
