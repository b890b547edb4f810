/*
 * Exposes the store's invalidated-session clear as a callable, passing its result through
 * unchanged.
 */
package com.belretix.selfmediastats.account

internal class ClearInvalidatedSessionRef(private val store: SessionStore) {
    suspend operator fun invoke() = store.clearInvalidatedSession()
}
