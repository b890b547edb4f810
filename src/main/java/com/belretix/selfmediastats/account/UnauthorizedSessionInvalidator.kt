/*
 * Clears the stored session after an HTTP 401, but only for the exact lease captured before the
 * request was sent. Callers first call captureLease, then pass that lease and the response status
 * to invalidateIfUnauthorized. One revocation fence is shared by capture and invalidation.
 */
package com.belretix.selfmediastats.account

class UnauthorizedSessionInvalidator(
    private val readSessionLease: suspend () -> SessionLease?,
    invalidateSessionIfMatches: suspend (SessionLease) -> Boolean,
    private val revocationFence: SessionRevocationFence = SessionRevocationFence(),
) {
    private val exactLeaseInvalidator = ExactLeaseSessionInvalidator(
        invalidateSessionIfMatches = invalidateSessionIfMatches,
        revocationFence = revocationFence,
    )

    constructor(sessionStore: SessionStore) : this(
        readSessionLease = sessionStore::readSessionLease,
        invalidateSessionIfMatches = sessionStore::invalidateSessionIfMatches,
        revocationFence = sessionStore.revocationFence,
    )

    // Returns the stored lease only if it belongs to this access token and the revocation fence accepts it.
    suspend fun captureLease(accessToken: String): SessionLease? {
        val lease = readSessionLease()?.takeIf { it.session.accessToken == accessToken }
        // If the fence rejects a lease, this returns null, so a later 401 cannot invalidate that
        // lease.
        return lease?.takeIf { candidate -> revocationFence.observePersistedLease(candidate) }
    }

    suspend fun invalidateIfUnauthorized(
        lease: SessionLease?,
        statusCode: Int,
    ): Boolean {
        // Any other status, such as 403 or 500, or a null lease, leaves the session untouched.
        if (statusCode != 401 || lease == null) return false
        return exactLeaseInvalidator.invalidate(lease)
    }

    companion object {
        /**
         * The reader always yields null, so captureLease returns null and nothing is invalidated.
         */
        fun disabled(): UnauthorizedSessionInvalidator =
            UnauthorizedSessionInvalidator(
                readSessionLease = { null },
                invalidateSessionIfMatches = { _ -> false },
            )
    }
}
