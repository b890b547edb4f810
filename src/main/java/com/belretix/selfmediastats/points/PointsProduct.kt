/*
 * Redeemable product record; durationDays and rollingLimitDays may be null, owned defaults to
 * false and quantity to 0.
 */
package com.belretix.selfmediastats.points

data class PointsProduct(
  val id: String,
  val title: String,
  val description: String,
  val points: Int,
  val kind: PointsProductKind,
  val durationDays: Int? = null,
  val rollingLimitDays: Int? = null,
  val owned: Boolean = false,
  val quantity: Int = 0
)
