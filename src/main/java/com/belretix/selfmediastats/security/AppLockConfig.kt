/*
 * Stored app lock state: a salted PIN hash, the failed-attempt count and an optional cooldown end,
 * with derived readiness checks.
 */
package com.belretix.selfmediastats.security

import java.time.Instant

data class AppLockConfig(
    val enabled: Boolean = false,
    val passwordHash: String = "",
    val salt: String = "",
    val failedAttempts: Int = 0,
    val lockedUntil: Instant? = null,
    val updatedAt: Instant = Instant.EPOCH
) {
    val hasLocalPassword: Boolean
        get() = passwordHash.isNotBlank() && salt.isNotBlank()

    /**
     * Ready only when enabled and both hash and salt are non-blank.
     */
    val isLocalLockReady: Boolean
        get() = enabled && hasLocalPassword
}
