/*
 * Clears the stored session and marks it invalidated, but only when the session belongs to the
 * given user id.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

internal fun SessionStore.clearDeletedUserSession(
    preferences: MutablePreferences,
    userId: String
) {
    val current = readPersistedState(preferences).session
    // A null session or another user's session leaves the preferences untouched.
    if (current?.userId == userId) {
        removeSession(preferences)
        preferences.remove(SessionStore.PENDING_SESSION_CLEAR)
        preferences[SessionStore.SESSION_INVALIDATED] = true
        advanceGeneration(preferences)
    }
}
