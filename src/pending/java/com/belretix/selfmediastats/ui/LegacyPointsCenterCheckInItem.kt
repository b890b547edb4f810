/*
 * Shows the seven-day check-in strip as a lazy-list item, driven by the daily task's state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.points.PointsSummary

@Suppress("FunctionName")
private class LegacyPointsCenterCheckInItem(
    private val pointsSummary: PointsSummary,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // If no task has code "dailyCheckIn", firstOrNull gives null, and the "== true" test turns
        // that into false.
        val checkInCompleted = pointsSummary.tasks.firstOrNull { it.code == "dailyCheckIn" }?.completed == true
        PointsSevenDayCheckInStrip(checkInCompleted)
    }
}
