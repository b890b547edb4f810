/*
 * Drops the session and pending-clear flag without conditions, and also removes
 * SESSION_INVALIDATED, unlike clearInvalidatedSession, which sets it.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

internal fun SessionStore.clearSession(preferences: MutablePreferences) {
    removeSession(preferences)
    preferences.remove(SessionStore.PENDING_SESSION_CLEAR)
    preferences.remove(SessionStore.SESSION_INVALIDATED)
    advanceGeneration(preferences)
}
