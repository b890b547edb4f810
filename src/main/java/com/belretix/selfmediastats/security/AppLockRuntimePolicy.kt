/*
 * Pure rules for app lock state. Five wrong entries in a row start a five-minute cooldown, and an
 * expired cooldown resets the counter. Helpers report the attempts and seconds left.
 */
package com.belretix.selfmediastats.security

import java.time.Duration
import java.time.Instant

private const val APP_LOCK_MAX_FAILED_ATTEMPTS = 5
private const val APP_LOCK_COOLDOWN_MINUTES = 5L

fun securityLockSwitchChecked(config: AppLockConfig, passwordSetupRequested: Boolean): Boolean {
    // Also shows as on while a setup is requested, before the config is enabled.
    return config.enabled || passwordSetupRequested
}

fun shouldLockAfterLeavingForeground(config: AppLockConfig): Boolean {
    return config.isLocalLockReady
}

fun normalizeExpiredAppLockCooldown(config: AppLockConfig, now: Instant): AppLockConfig {
    val lockedUntil = config.lockedUntil ?: return config
    // A lockedUntil equal to now counts as expired.
    return if (lockedUntil.isAfter(now)) {
        config
    } else {
        config.copy(failedAttempts = 0, lockedUntil = null, updatedAt = now)
    }
}

fun appLockConfigAfterFailure(config: AppLockConfig, now: Instant): AppLockConfig {
    // Normalizing first makes the first miss after an expired cooldown count as 1, not 6.
    val normalized = normalizeExpiredAppLockCooldown(config, now)
    val attempts = normalized.failedAttempts + 1
    return normalized.copy(
        failedAttempts = attempts,
        lockedUntil = if (attempts >= APP_LOCK_MAX_FAILED_ATTEMPTS) {
            now.plus(Duration.ofMinutes(APP_LOCK_COOLDOWN_MINUTES))
        } else {
            null
        },
        updatedAt = now
    )
}

fun remainingAppLockAttempts(config: AppLockConfig, now: Instant): Int {
    val normalized = normalizeExpiredAppLockCooldown(config, now)
    // Returns 0 during a cooldown. Otherwise, for example, two misses leave 3.
    if (normalized.lockedUntil?.isAfter(now) == true) return 0
    return (APP_LOCK_MAX_FAILED_ATTEMPTS - normalized.failedAttempts)
        .coerceIn(0, APP_LOCK_MAX_FAILED_ATTEMPTS)
}

fun remainingAppLockCooldownSeconds(config: AppLockConfig, now: Instant): Long {
    val lockedUntil = config.lockedUntil ?: return 0
    val millis = Duration.between(now, lockedUntil).toMillis().coerceAtLeast(0L)
    // Rounds up, so 1 ms left gives 1 second, 60000 ms gives 60 and a past lockedUntil gives 0.
    return (millis + 999L) / 1000L
}
