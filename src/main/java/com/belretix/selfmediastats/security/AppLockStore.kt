/*
 * Persists app-lock settings (enabled flag, password hash, salt, failed-attempt count, lock expiry
 * and update time) in the Preferences DataStore named app_lock. The config flow turns each stored
 * snapshot into an AppLockConfig, readConfig takes one snapshot from that flow, and saveConfig
 * writes a whole config back in a single edit transaction.
 */
package com.belretix.selfmediastats.security

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.appLockDataStore by preferencesDataStore(name = "app_lock")

class AppLockStore(private val context: Context) {
    // Absent keys get defaults, and timestamps of 0 or less count as unset, so a stored
    // locked_until of 0 gives null and an updated_at of 0 gives Instant.EPOCH.
    val config: Flow<AppLockConfig> = context.appLockDataStore.data.map { preferences ->
        AppLockConfig(
            enabled = preferences[ENABLED] ?: false,
            passwordHash = preferences[PASSWORD_HASH].orEmpty(),
            salt = preferences[SALT].orEmpty(),
            failedAttempts = preferences[FAILED_ATTEMPTS] ?: 0,
            lockedUntil = preferences[LOCKED_UNTIL]?.takeIf { it > 0L }?.let(Instant::ofEpochMilli),
            updatedAt = preferences[UPDATED_AT]?.takeIf { it > 0L }?.let(Instant::ofEpochMilli)
                ?: Instant.EPOCH,
        )
    }

    // first() suspends until DataStore emits the current stored values, then stops collecting.
    suspend fun readConfig(): AppLockConfig = config.first()

    suspend fun saveConfig(next: AppLockConfig) {
        context.appLockDataStore.edit { preferences ->
            preferences[ENABLED] = next.enabled
            preferences[PASSWORD_HASH] = next.passwordHash
            preferences[SALT] = next.salt
            preferences[FAILED_ATTEMPTS] = next.failedAttempts
            preferences[UPDATED_AT] = next.updatedAt.toEpochMilli()
            // The let block returns Unit, so remove runs only when lockedUntil is null, which
            // clears an earlier lock time instead of leaving it stale.
            next.lockedUntil?.let { lockedUntil ->
                preferences[LOCKED_UNTIL] = lockedUntil.toEpochMilli()
            } ?: preferences.remove(LOCKED_UNTIL)
        }
    }

    companion object {
        private val ENABLED = booleanPreferencesKey("enabled")
        private val PASSWORD_HASH = stringPreferencesKey("password_hash")
        private val SALT = stringPreferencesKey("salt")
        private val FAILED_ATTEMPTS = intPreferencesKey("failed_attempts")
        private val LOCKED_UNTIL = longPreferencesKey("locked_until")
        private val UPDATED_AT = longPreferencesKey("updated_at")
    }
}
