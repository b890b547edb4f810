/*
 * Pairs a user session with a generation; equality compares both fields.
 */
package com.belretix.selfmediastats.account

data class SessionLease(
    val session: UserSession,
    val generation: Long,
)
