/*
 * Lists the summary's tasks as a lazy-list item and hands PointsTaskList the check-in callback.
 * Each recomposition reads the tasks from the summary this object was built with.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.points.PointsSummary

@Suppress("FunctionName")
private class LegacyPointsCenterTaskListItem(
    private val pointsSummary: PointsSummary,
    private val onDailyCheckIn: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        PointsTaskList(
            tasks = pointsSummary.tasks,
            onDailyCheckIn = onDailyCheckIn,
        )
    }
}
