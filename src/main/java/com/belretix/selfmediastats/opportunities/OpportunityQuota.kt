/*
 * Holds daily submission quota values; the limit and remaining count are nullable.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunityQuota(
    val isUnlimited: Boolean,
    val dailyLimit: Int?,
    val usedToday: Int,
    val remaining: Int?,
)
