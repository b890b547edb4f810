/*
 * Holds one milestone: its day number, its points and whether it was reached.
 */
package com.belretix.selfmediastats.points

data class PointsMilestone(
  val day: Int,
  val points: Int,
  val reached: Boolean
)
