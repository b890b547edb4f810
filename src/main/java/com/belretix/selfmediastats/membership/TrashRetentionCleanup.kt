package com.belretix.selfmediastats.membership

/**
 * The plan's trash retention in days, or null until the account scope and the entitlement are
 * resolved, so a default figure never purges the trash of a plan that keeps it longer.
 */
fun trashRetentionDaysForCleanup(accountScopeResolved: Boolean, membership: MembershipCenterUiState): Int? =
    membership.entitlement.trashRetentionDays.takeIf { accountScopeResolved && membership.isEntitlementResolved }
