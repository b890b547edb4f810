/*
 * Immutable ledger entry record; when omitted, expiry is null, mode is Automatic and balanceAfter
 * is 0.
 */
package com.belretix.selfmediastats.points

import java.time.Instant

data class PointsLedgerItem(
  val id: String,
  val type: String,
  val source: String,
  val points: Int,
  val description: String,
  val createdAt: Instant,
  val expiresAt: Instant? = null,
  val mode: PointsLedgerMode = PointsLedgerMode.Automatic,
  val balanceAfter: Int = 0
)
