/*
 * Holds a task's current count alongside the target count it is measured against.
 */
package com.belretix.selfmediastats.points

data class PointsTaskProgress(
    val current: Int,
    val target: Int,
)
