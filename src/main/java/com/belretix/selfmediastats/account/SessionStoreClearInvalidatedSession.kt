/*
 * Drops the session and any pending-clear flag without conditions, and sets SESSION_INVALIDATED so
 * the removal reads as an invalidation.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

internal fun SessionStore.clearInvalidatedSession(preferences: MutablePreferences) {
    removeSession(preferences)
    preferences.remove(SessionStore.PENDING_SESSION_CLEAR)
    preferences[SessionStore.SESSION_INVALIDATED] = true
    advanceGeneration(preferences)
}
