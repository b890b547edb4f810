/*
 * Runs an authenticated request against the current session lease and, when the result counts as
 * unauthorized, refreshes the session and retries exactly once. Before the first call, the lease
 * is read, checked against an optional expected lease and recorded with the revocation fence.
 * After a refresh, the new lease must already be current in the fence or be promoted from the old
 * one, and it must equal what is persisted before the retry. Each failed check throws
 * SessionLeaseUnavailableException. A recoverable refresh failure rethrows its own exception.
 */
package com.belretix.selfmediastats.account

internal class SessionLeaseRefreshExecutor(
    private val readCurrentLease: suspend () -> SessionLease?,
    private val refreshSession: suspend (SessionLease) -> SessionRefreshResult,
    invalidateSessionIfMatches: suspend (SessionLease) -> Boolean,
    private val revocationFence: SessionRevocationFence = SessionRevocationFence(),
) {
    private val exactLeaseInvalidator = ExactLeaseSessionInvalidator(
        invalidateSessionIfMatches = invalidateSessionIfMatches,
        revocationFence = revocationFence,
    )

    constructor(
        sessionStore: SessionStore,
        sessionValidityCoordinator: SessionValidityCoordinator,
    ) : this(
        readCurrentLease = sessionStore::readSessionLease,
        refreshSession = sessionValidityCoordinator::refreshSession,
        invalidateSessionIfMatches = sessionStore::invalidateSessionIfMatches,
        revocationFence = sessionStore.revocationFence,
    )

    suspend fun <T> execute(
        expectedLease: SessionLease? = null,
        request: suspend (SessionLease) -> T,
        isUnauthorized: (T) -> Boolean,
    ): T {
        val current = readCurrentLease() ?: throw SessionLeaseUnavailableException()
        if (expectedLease != null && current != expectedLease) throw SessionLeaseUnavailableException()
        // A lease the fence refuses is never passed to the request.
        if (!revocationFence.observePersistedLease(current)) throw SessionLeaseUnavailableException()
        val result = request(current)
        if (!isUnauthorized(result)) return result
        when (val refresh = refreshSession(current)) {
            is SessionRefreshResult.Refreshed -> {
                val refreshed = refresh.lease
                // Skip the promotion when the fence already holds the refreshed lease; otherwise
                // it must move from current to refreshed.
                if (!revocationFence.isCurrent(refreshed) && !revocationFence.promote(current, refreshed)) {
                    throw SessionLeaseUnavailableException()
                }
                // Re-reading means a lease that was replaced during the refresh is not used for
                // the retry.
                if (readCurrentLease() != refreshed) throw SessionLeaseUnavailableException()
                // Retry once with the refreshed lease; drop it if it is still rejected.
                val retry = request(refreshed)
                if (!isUnauthorized(retry)) return retry
                exactLeaseInvalidator.invalidate(refreshed)
                throw SessionLeaseUnavailableException()
            }
            is SessionRefreshResult.RecoverableFailure -> throw refresh.failure
            SessionRefreshResult.Invalid,
            SessionRefreshResult.Stale,
                -> throw SessionLeaseUnavailableException()
        }
    }
}
