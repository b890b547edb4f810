/*
 * The text label for the daily check-in task button. A completed task reads "今日已签到", otherwise the
 * label shows the reward from task.points, e.g. "签到 +5" when points is 5.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.points.PointsTask

internal class DailyCheckInTaskCardLabel(
    private val task: PointsTask
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // 已完成和可完成状态在按钮文案上直接区分。
        Text(
            if (task.completed) "今日已签到" else "签到 +${task.points}"
        )
    }
}
