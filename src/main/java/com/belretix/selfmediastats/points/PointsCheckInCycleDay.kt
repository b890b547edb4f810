/*
 * Pairs a check-in cycle day number with its points value.
 */
package com.belretix.selfmediastats.points

data class PointsCheckInCycleDay(
    val day: Int,
    val points: Int,
)
