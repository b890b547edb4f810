/*
 * Bundles one user's cached profile, messages and points ledger; the defaults describe an empty
 * state with no user.
 */
package com.belretix.selfmediastats.accountcloud

import com.belretix.selfmediastats.points.PointsLedgerItem

data class AccountCloudSnapshot(
    val userId: String? = null,
    val profile: CloudAccountProfile? = null,
    val messages: List<PlatformAnnouncementMessage> = emptyList(),
    val pointsLedger: List<PointsLedgerItem> = emptyList(),
)
