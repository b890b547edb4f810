/*
 * Removes one queued logout, matched by its encoded string, from the PENDING_LOGOUTS string set.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.MutablePreferences

// Returns true when the pending logout entry was found and removed.
internal fun SessionStore.completePendingLogout(
    preferences: MutablePreferences,
    expected: PendingLogout
): Boolean {
    val expectedValue = expected.encoded()
    val current = preferences[SessionStore.PENDING_LOGOUTS].orEmpty()
    // A missing entry or a missing key changes nothing and returns false.
    if (expectedValue !in current) return false
    val remaining = current - expectedValue
    // Once the last entry goes, the key is deleted rather than stored as an empty set.
    if (remaining.isEmpty()) {
        preferences.remove(SessionStore.PENDING_LOGOUTS)
    } else {
        preferences[SessionStore.PENDING_LOGOUTS] = remaining
    }
    return true
}
