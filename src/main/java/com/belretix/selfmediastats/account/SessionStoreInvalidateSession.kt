/*
 * Flags the session for a later clear and as invalidated, without removing it here, then advances
 * the generation.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

internal fun SessionStore.invalidateSession(preferences: MutablePreferences) {
    preferences[SessionStore.PENDING_SESSION_CLEAR] = true
    preferences[SessionStore.SESSION_INVALIDATED] = true
    advanceGeneration(preferences)
}
