/*
 * Delegates moving the current session into pending logout to the store, returning its result.
 */
package com.belretix.selfmediastats.account

internal class MoveToPendingLogoutRef(private val store: SessionStore) {
    suspend operator fun invoke() = store.moveSessionToPendingLogout()
}
