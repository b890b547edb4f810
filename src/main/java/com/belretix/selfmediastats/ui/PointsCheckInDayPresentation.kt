/*
 * One check-in calendar cell: its day number, points, mark and today flag.
 */
package com.belretix.selfmediastats.ui

data class PointsCheckInDayPresentation(
    val day: Int,
    val points: Int,
    val mark: PointsCheckInDayMark,
    val isToday: Boolean,
)
