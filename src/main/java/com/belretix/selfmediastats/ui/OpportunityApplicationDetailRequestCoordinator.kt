/*
 * Keeps only the latest detail request's result. begin hands out a lease with a fresh generation,
 * and invalidate advances the counter. canApply accepts a lease only while its generation is still
 * current and its owner and navigation context match.
 */
package com.belretix.selfmediastats.ui

class OpportunityApplicationDetailRequestCoordinator {
    private var generation = 0L

    /**
     * Every method locks this instance, so increments and checks never interleave across threads.
     */
    @Synchronized
    fun begin(ownerKey: String, navigationContextKey: String): OpportunityApplicationDetailRequestLease =
        OpportunityApplicationDetailRequestLease(
            generation = ++generation,
            ownerKey = ownerKey,
            navigationContextKey = navigationContextKey
        )

    @Synchronized
    fun invalidate() {
        generation += 1
    }

    @Synchronized
    fun canApply(
        lease: OpportunityApplicationDetailRequestLease,
        currentOwnerKey: String?,
        currentNavigationContextKey: String,
        canApplyInCurrentRoute: Boolean
    ): Boolean =
        canApplyInCurrentRoute &&
            lease.generation == generation &&
            lease.ownerKey == currentOwnerKey &&
            lease.navigationContextKey == currentNavigationContextKey
}
