/*
 * Applies a login session inside a DataStore edit: it writes the session, advances the generation
 * and clears the pending-clear and invalidated flags. It then hands the resulting lease out
 * through savedLease.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

private class SaveLoginSessionEdit(
    private val store: SessionStore,
    private val session: UserSession,
    private val savedLease: Ref.ObjectRef<SessionLease?>,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        store.writeSession(preferences, session)
        store.advanceGeneration(preferences)
        preferences.remove(SessionStore.PENDING_SESSION_CLEAR)
        preferences.remove(SessionStore.SESSION_INVALIDATED)
        // The generation is read after advancing, and an absent key yields 0.
        savedLease.element = SessionLease(session, preferences[SessionStore.SESSION_GENERATION] ?: 0L)
    }
}
