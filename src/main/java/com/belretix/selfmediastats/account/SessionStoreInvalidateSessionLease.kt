/*
 * Sets the pending-clear and invalidated flags only while the lease's generation is current and
 * the stored session matches it.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

// Marks the session for clearing only while it still belongs to the given lease.
internal fun SessionStore.invalidateSession(
    preferences: MutablePreferences,
    expected: SessionLease
): Boolean {
    val state = readPersistedState(preferences)
    if (state.invalidated || state.generation != expected.generation) return false
    val current = state.session
    // Only userId and refreshToken are compared, whereas invalidateSessionIfMatches requires the
    // whole session to be equal.
    if (current?.userId != expected.session.userId ||
        state.session?.refreshToken != expected.session.refreshToken
    ) {
        return false
    }
    // The session stays stored here; only the flags change.
    preferences[SessionStore.PENDING_SESSION_CLEAR] = true
    preferences[SessionStore.SESSION_INVALIDATED] = true
    advanceGeneration(preferences)
    return true
}
