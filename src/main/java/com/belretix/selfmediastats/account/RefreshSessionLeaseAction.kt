/*
 * Saves a refreshed session against its lease through the store.
 */
package com.belretix.selfmediastats.account

internal class RefreshSessionLeaseAction(private val sessionStore: SessionStore) {
    suspend operator fun invoke(lease: SessionLease, session: UserSession): Boolean {
        // Success means the store returned a non-null value; a null from the store becomes false.
        return sessionStore.saveRefreshedSession(
            lease,
            session,
        ) != null
    }
}
