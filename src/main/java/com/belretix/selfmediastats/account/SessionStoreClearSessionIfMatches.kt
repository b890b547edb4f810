package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

// Returns true when the stored session equalled the expected one and was cleared.
internal fun SessionStore.clearSessionIfMatches(
    preferences: MutablePreferences,
    expected: UserSession
): Boolean {
    val state = readPersistedState(preferences)
    if (state.session != expected) return false
    removeSession(preferences)
    preferences.remove(SessionStore.PENDING_SESSION_CLEAR)
    // Keeps an existing invalidated flag, so clearing an invalidated session leaves it marked
    // invalidated.
    if (!state.invalidated) {
        preferences.remove(SessionStore.SESSION_INVALIDATED)
    }
    advanceGeneration(preferences)
    return true
}
