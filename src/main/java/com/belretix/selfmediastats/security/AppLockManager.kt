/*
 * Sets, clears and checks a digit PIN lock kept in AppLockStore. Setting replaces the whole config
 * with a new hash and salt, which drops any failed attempts or cooldown. Clearing saves a default,
 * disabled config. Verifying reads the store, resets an expired cooldown, refuses input during an
 * active one, then compares salted SHA-256 hashes and saves either a reset or a counted failure.
 */
package com.belretix.selfmediastats.security

import java.security.MessageDigest
import java.time.Instant
import java.util.UUID

import kotlinx.coroutines.flow.Flow

class AppLockManager(
    private val store: AppLockStore
) {
    val config: Flow<AppLockConfig> = store.config

    suspend fun verifyDigitalPassword(input: String, now: Instant = Instant.now()): Boolean {
        return verify(input, now)
    }

    suspend fun verifyCurrentLock(
        input: String,
        now: Instant = Instant.now()
    ): Boolean {
        return verify(input, now)
    }

    suspend fun setPasswordLock(
        pin: String,
        now: Instant = Instant.now(),
        salt: String = newSalt()
    ) {
        // For example, "0123" passes, while "123" or "12a4" throw IllegalArgumentException.
        require(pin.length in 4..12 && pin.all { it.isDigit() }) { "PIN must be 4-12 digits" }
        store.saveConfig(
            AppLockConfig(
                enabled = true,
                passwordHash = hash(pin, salt),
                salt = salt,
                updatedAt = now
            )
        )
    }

    suspend fun setPinLock(pin: String, salt: String = newSalt()) {
        // now is not passed on, so updatedAt takes the default current time.
        setPasswordLock(pin = pin, salt = salt)
    }

    suspend fun setDigitalPassword(password: String, salt: String = newSalt()) {
        setPinLock(pin = password, salt = salt)
    }

    suspend fun clearLock(now: Instant = Instant.now()) {
        store.saveConfig(AppLockConfig(updatedAt = now))
    }

    private suspend fun verify(input: String, now: Instant): Boolean {
        val current = store.readConfig()
        // Without a ready lock, every input is refused and nothing is written.
        if (!current.isLocalLockReady) return false
        // Persist the reset if an earlier cooldown has already run out.
        val config = normalizeExpiredAppLockCooldown(current, now)
        if (config != current) {
            store.saveConfig(config)
        }
        // During a cooldown even the correct PIN is refused, and no attempt is counted.
        if (config.lockedUntil?.isAfter(now) == true) return false

        val accepted = hash(input, config.salt) == config.passwordHash
        if (accepted) {
            store.saveConfig(config.copy(failedAttempts = 0, lockedUntil = null, updatedAt = now))
        } else {
            // The failure helper normalizes the config again and may start a cooldown on the fifth
            // miss.
            store.saveConfig(appLockConfigAfterFailure(config, now))
        }
        return accepted
    }

    /**
     * A random UUID string gives each newly set PIN its own salt.
     */
    private fun newSalt(): String = UUID.randomUUID().toString()

    // Hex-encoded SHA-256 of "salt:value".
    private fun hash(value: String, salt: String): String {
        val bytes = MessageDigest.getInstance("SHA-256")
            .digest("$salt:$value".toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
