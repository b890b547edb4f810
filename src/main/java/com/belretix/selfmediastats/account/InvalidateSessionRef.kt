/*
 * Calls the store's session invalidation with no lease and returns its result unchanged.
 */
package com.belretix.selfmediastats.account

internal class InvalidateSessionRef(private val store: SessionStore) {
    suspend operator fun invoke() = store.invalidateSession()
}
