/*
 * Check-in status. Its defaults give a seven-day cycle and four milestones built from the values
 * 7, 14, 21 and 28.
 */
package com.belretix.selfmediastats.points

data class PointsCheckIn(
    val date: String = "",
    val consecutiveDays: Int = 0,
    val roundDay: Int = 1,
    val checkedInToday: Boolean = false,
    val todayPoints: Int = 1,
    val cycle: List<PointsCheckInCycleDay> = (1..7).map { PointsCheckInCycleDay(it, it) },
    val milestones: List<PointsMilestone> = listOf(
        PointsMilestone(7, 5, false),
        PointsMilestone(14, 10, false),
        PointsMilestone(21, 15, false),
        PointsMilestone(28, 20, false),
    ),
)
