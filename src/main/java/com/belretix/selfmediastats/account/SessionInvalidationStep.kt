/*
 * Adapts a no-argument invalidate callback into a lease-taking step that ignores the lease and
 * returns true.
 */
package com.belretix.selfmediastats.account

internal class SessionInvalidationStep(
    private val invalidateSession: suspend () -> Unit
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") lease: SessionLease): Boolean {
        invalidateSession()
        return true
    }
}
