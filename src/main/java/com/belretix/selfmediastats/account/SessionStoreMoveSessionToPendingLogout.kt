/*
 * Turns the current session, if one exists, into a queued PendingLogout that holds its user id and
 * refresh token, then clears the session state.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

// Returns the logout queued for the removed session, or null when there was none.
internal fun SessionStore.moveSessionToPendingLogout(preferences: MutablePreferences): PendingLogout? {
    val current = readPersistedState(preferences).session
    var pending: PendingLogout? = null
    if (current != null) {
        pending = PendingLogout(
            userId = current.userId,
            refreshToken = current.refreshToken
        )
        // The encoded entry is added to the existing set, so an identical entry already queued is
        // not duplicated.
        preferences[SessionStore.PENDING_LOGOUTS] =
            preferences[SessionStore.PENDING_LOGOUTS].orEmpty() + pending.encoded()
    }
    // These steps run even without a session, so the generation still advances and null is
    // returned.
    removeSession(preferences)
    preferences.remove(SessionStore.PENDING_SESSION_CLEAR)
    preferences.remove(SessionStore.SESSION_INVALIDATED)
    advanceGeneration(preferences)
    return pending
}
