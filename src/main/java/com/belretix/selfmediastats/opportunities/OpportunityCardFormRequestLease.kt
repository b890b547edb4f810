/*
 * Snapshot taken by begin(), checked later by canApply() before applying a result.
 */
package com.belretix.selfmediastats.opportunities

internal data class OpportunityCardFormRequestLease(
    internal val generation: Long,
    internal val opportunityId: String,
    internal val ownerKey: OpportunityCardFormOwnerKey
)
