/*
 * Guards card-form loads against stale results. begin() issues a lease tagged with a fresh
 * generation. canApply() accepts the result only if that lease is still the latest and it matches
 * the open form and the current owner.
 */
package com.belretix.selfmediastats.opportunities

internal class OpportunityCardFormRequestCoordinator {
    private var generation = 0L

    @Synchronized
    fun begin(
        opportunityId: String,
        ownerKey: OpportunityCardFormOwnerKey
    ): OpportunityCardFormRequestLease {
        // Each new request bumps the counter, so leases issued by earlier calls can no longer pass
        // canApply.
        generation += 1
        return OpportunityCardFormRequestLease(
            generation = generation,
            opportunityId = opportunityId,
            ownerKey = ownerKey
        )
    }

    @Synchronized
    fun invalidate() {
        // Bumps the generation without issuing a lease, so no outstanding lease can apply.
        generation += 1
    }

    @Synchronized
    fun canApply(
        lease: OpportunityCardFormRequestLease,
        currentForm: OpportunityCardFormState?,
        currentOwnerKey: OpportunityCardFormOwnerKey?
    ): Boolean {
        // With no form open, the opportunityId comparison is against null and fails.
        return lease.generation == generation &&
            lease.opportunityId == currentForm?.opportunityId &&
            lease.ownerKey == currentForm.ownerKey &&
            lease.ownerKey == currentOwnerKey
    }
}
