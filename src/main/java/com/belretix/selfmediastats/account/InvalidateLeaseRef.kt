/*
 * Passes a session lease to the store's invalidation and returns the store's Boolean result.
 */
package com.belretix.selfmediastats.account

internal class InvalidateLeaseRef(private val store: SessionStore) {
    suspend operator fun invoke(lease: SessionLease): Boolean = store.invalidateSession(lease)
}
