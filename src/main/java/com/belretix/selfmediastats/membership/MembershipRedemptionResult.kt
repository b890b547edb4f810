/*
 * Holds the outcome of spending points on a product, with the status kept as an unparsed string.
 */
package com.belretix.selfmediastats.membership

import java.time.Instant

data class MembershipRedemptionResult(
    val id: String,
    val productId: String,
    val pointsSpent: Int,
    val balanceAfter: Int,
    val expiresAt: Instant?,
    val status: String
)
