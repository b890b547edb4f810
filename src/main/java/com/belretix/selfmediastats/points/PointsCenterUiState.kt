/*
 * Screen state for the points center. Its derived values filter summary.tasks against the
 * supported task codes.
 */
package com.belretix.selfmediastats.points

data class PointsCenterUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val hasLoaded: Boolean = false,
    val summary: PointsSummary = PointsSummary(),
    val errorMessage: String? = null,
    val actionMessage: String? = null,
) {
    val claimableTasks: List<PointsTask> get() = summary.tasks.filter { task ->
        task.code in POINTS_CENTER_SUPPORTED_TASK_CODES && task.eligible && !task.claimed
    }

    /**
     * Negative point values count as zero, so tasks worth 5 and -3 sum to 5.
     */
    val claimablePoints: Int get() = claimableTasks.sumOf { it.points.coerceAtLeast(0) }

    /**
     * A claimed Once task is hidden outside the Daily category. Claimed tasks of any other
     * frequency stay visible.
     */
    fun visibleTasks(category: PointsTaskCategory): List<PointsTask> {
        return summary.tasks.filter { task ->
            task.code in POINTS_CENTER_SUPPORTED_TASK_CODES &&
                task.category == category &&
                (!task.claimed || task.frequency != PointsTaskFrequency.Once || category == PointsTaskCategory.Daily)
        }
    }
}
