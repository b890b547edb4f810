/*
 * Wraps the store's session clear as a suspend callable, returning whatever the store returns.
 */
package com.belretix.selfmediastats.account

internal class ClearSessionRef(private val store: SessionStore) {
    suspend operator fun invoke() = store.clearSession()
}
