/*
 * Snapshot of an optional session with invalidation and cleanup flags and a generation number.
 */
package com.belretix.selfmediastats.account

data class PersistedSessionState(
    val session: UserSession?,
    val invalidated: Boolean,
    val cleanupPending: Boolean,
    val generation: Long,
)
