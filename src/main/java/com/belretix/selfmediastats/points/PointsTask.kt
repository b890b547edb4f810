/*
 * Describes one task's reward, trigger mode, frequency, category and claim state, with optional
 * progress toward a target.
 */
package com.belretix.selfmediastats.points

data class PointsTask(
    val code: String,
    val title: String,
    val points: Int,
    val mode: PointsTaskMode = PointsTaskMode.Manual,
    val frequency: PointsTaskFrequency = PointsTaskFrequency.Once,
    val category: PointsTaskCategory = PointsTaskCategory.Newcomer,
    val claimed: Boolean = false,
    val eligible: Boolean = false,
    val progress: PointsTaskProgress? = null,
    val description: String = "",
) {
    /**
     * Derived only from claimed, so an eligible but unclaimed task still counts as not completed.
     */
    val completed: Boolean get() = claimed
}
