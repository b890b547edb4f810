/*
 * Wraps the session returned by the callback in a lease.
 */
package com.belretix.selfmediastats.account

internal class ReadLeaseAction(
    private val readSession: suspend () -> UserSession?,
) {
    /**
     * No session yields null; otherwise the lease always carries 0L.
     */
    suspend operator fun invoke(): SessionLease? =
        readSession()?.let { session -> SessionLease(session, 0L) }
}
