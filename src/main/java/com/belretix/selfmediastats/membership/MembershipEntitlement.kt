/*
 * Holds what a membership plan grants: feature flags, numeric limits and an optional expiry; the
 * constructor defaults give the Free plan with one ledger, one device and 30-day trash retention.
 */
package com.belretix.selfmediastats.membership

import java.time.Instant

data class MembershipEntitlement(
    val plan: MembershipPlan = MembershipPlan.Free,
    val expiresAt: Instant? = null,
    val ledgerLimit: Int = 1,
    val syncDealLimit: Int? = FREE_CLOUD_DEAL_LIMIT,
    val taskLimit: Int? = FREE_TASK_LIMIT,
    val cloudBackup: Boolean = true,
    val bidirectionalSync: Boolean = false,
    val deviceLimit: Int = 1,
    val trashRetentionDays: Int = 30,
    val advancedStats: Boolean = false,
    val dataImport: Boolean = true,
    val exportHistory: Boolean = false,
    val opportunityDailyLimit: Int? = 3,
    val securityLock: Boolean = false,
)
