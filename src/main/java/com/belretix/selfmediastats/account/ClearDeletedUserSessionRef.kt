/*
 * Forwards a user id to the store's deleted-user session clear and returns its Boolean.
 */
package com.belretix.selfmediastats.account

internal class ClearDeletedUserSessionRef(private val store: SessionStore) {
    suspend operator fun invoke(userId: String): Boolean = store.clearDeletedUserSession(userId)
}
