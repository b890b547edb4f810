/*
 * Hands one pending logout to the store for completion and returns the store's Boolean.
 */
package com.belretix.selfmediastats.account

internal class CompletePendingLogoutRef(private val store: SessionStore) {
    suspend operator fun invoke(logout: PendingLogout): Boolean = store.completePendingLogout(logout)
}
