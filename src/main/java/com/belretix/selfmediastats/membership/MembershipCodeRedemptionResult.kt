/*
 * Carries the result of redeeming a membership code, with the expiry before (nullable) and after.
 */
package com.belretix.selfmediastats.membership

import java.time.Instant

data class MembershipCodeRedemptionResult(
    val redemptionId: String,
    val batchId: String,
    val durationDays: Int,
    val previousExpiresAt: Instant?,
    val expiresAt: Instant,
    val replayed: Boolean,
)
