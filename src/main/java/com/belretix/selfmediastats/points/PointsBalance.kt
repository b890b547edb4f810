/*
 * Point totals, each defaulting to zero when not supplied.
 */
package com.belretix.selfmediastats.points

data class PointsBalance(
    val total: Int = 0,
    val todayEarned: Int = 0,
    val expiresWithin30Days: Int = 0,
)
