/*
 * Forwards a new login session to the store's save and returns its result unchanged.
 */
package com.belretix.selfmediastats.account

internal class SaveLoginSessionRef(private val store: SessionStore) {
    suspend operator fun invoke(session: UserSession) = store.saveLoginSession(session)
}
