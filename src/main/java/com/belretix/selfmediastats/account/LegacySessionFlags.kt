/*
 * Holds two session flags, both false by default: cleanup still pending and session invalidated.
 */
package com.belretix.selfmediastats.account

data class LegacySessionFlags(
    val cleanupPending: Boolean = false,
    val invalidated: Boolean = false
)
