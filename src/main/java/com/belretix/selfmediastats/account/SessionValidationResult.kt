/*
 * Pairs a SessionValidity with the session, lease or failure behind it.
 */
package com.belretix.selfmediastats.account

data class SessionValidationResult(
    val validity: SessionValidity,
    val session: UserSession? = null,
    val lease: SessionLease? = null,
    val failure: Throwable? = null,
)
