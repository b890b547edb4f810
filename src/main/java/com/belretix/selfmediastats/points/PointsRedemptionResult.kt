package com.belretix.selfmediastats.points

import java.time.Instant

/**
 * 积分兑换结果。
 *
 * @property id 服务端兑换记录 id。
 * @property expiresAt 兑换后有效期。
 */
data class PointsRedemptionResult(
  val id: String,
  val productId: String,
  val pointsSpent: Int,
  val balanceAfter: Int,
  val expiresAt: Instant?,
  val status: String
)
