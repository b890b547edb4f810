/*
 * Result of a points action, holding its status and optional check-in award details.
 */
package com.belretix.selfmediastats.points

data class PointsActionResult(
    val status: String,
    val date: String? = null,
    val consecutiveDays: Int? = null,
    val basePoints: Int = 0,
    val milestonePoints: Int = 0,
    val pointsAwarded: Int = 0
)
