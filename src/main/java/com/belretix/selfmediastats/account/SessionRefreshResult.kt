/*
 * Outcomes of a session refresh: only Refreshed carries a lease and exposes its session, and
 * RecoverableFailure holds the thrown cause.
 */
package com.belretix.selfmediastats.account

internal sealed interface SessionRefreshResult {
    data class Refreshed(val lease: SessionLease) : SessionRefreshResult {
        val session: UserSession
            get() = lease.session
    }

    data object Invalid : SessionRefreshResult
    data object Stale : SessionRefreshResult
    data class RecoverableFailure(val failure: Throwable) : SessionRefreshResult
}
