package com.belretix.selfmediastats.points

/**
 * 远端积分流水分页结果。
 *
 * @property nextCursor 下一页游标。
 */
data class PointsLedgerPage(
  val items: List<PointsLedgerItem>,
  val nextCursor: String?
)
