/*
 * Holds one membership grant as an immutable value: where it came from, its status, its start and
 * optional expiry, plus payment details that default to null.
 */
package com.belretix.selfmediastats.membership

import java.time.Instant

data class MembershipRecord(
    val id: String,
    val title: String,
    val sourceLabel: String,
    val sourceType: MembershipRecordSource,
    val durationDays: Int,
    val startedAt: Instant,
    val expiresAt: Instant?,
    val status: MembershipRecordStatus,
    val productId: String? = null,
    val amountCents: Int? = null,
    val currency: String? = null,
    val billingMode: MembershipBillingMode? = null
)
