/*
 * Removes the session and marks it invalidated only while the lease is current: not yet
 * invalidated, same generation and an equal session.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

internal fun SessionStore.invalidateSessionIfMatches(
    preferences: MutablePreferences,
    expected: SessionLease
): Boolean {
    val state = readPersistedState(preferences)
    // An already invalidated state returns false even when the generation and session match.
    if (state.invalidated || state.generation != expected.generation) return false
    if (state.session != expected.session) return false
    removeSession(preferences)
    preferences.remove(SessionStore.PENDING_SESSION_CLEAR)
    preferences[SessionStore.SESSION_INVALIDATED] = true
    advanceGeneration(preferences)
    return true
}
