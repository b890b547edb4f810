/*
 * Persists login-prompt state in a preferences DataStore as a force-login flag, a generation
 * counter and a deferral deadline, each exposed as a Flow. Logout and login requests both
 * increment the generation, set the force flag and clear any deferral. Deferring and completing
 * login are conditional writes. They apply only when the stored generation still equals the one
 * the caller holds, so a confirmation from a stale prompt writes nothing and returns false.
 */
package com.belretix.selfmediastats.account

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import java.time.Instant
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
 */
const val REMINDER_DELAY_MILLIS: Long = 7L * 24L * 60L * 60L * 1_000L

internal val Context.loginPromptDataStore: DataStore<Preferences> by preferencesDataStore(name = "login_prompt")

/**
 * addExact throws ArithmeticException instead of wrapping if the sum overflows a Long.
 */
fun calculateDeferredUntilEpochMillis(now: Instant): Long =
    Math.addExact(now.toEpochMilli(), REMINDER_DELAY_MILLIS)

class LoginPromptStore(context: Context) {
    // Uses the application context, which outlives any Activity passed in.
    private val appContext = context.applicationContext

    /**
     * 登录提示的延后截止时间；null 表示当前没有生效的延后。
     */
    val deferredUntilEpochMillis: Flow<Long?> = appContext.loginPromptDataStore.data
        .map { preferences ->
            preferences[DeferredUntilEpochMillis]?.takeIf { it > 0 }
        }

    /**
     * 是否存在登出或显式要求重新登录的标记。
     */
    val explicitForceLogin: Flow<Boolean> = appContext.loginPromptDataStore.data
        .map { preferences -> preferences[ExplicitForceLogin] ?: false }

    /**
     * 显式要求再次登录时递增，用于丢弃旧窗口中的确认结果。
     */
    val explicitForceLoginGeneration: Flow<Long> = appContext.loginPromptDataStore.data
        .map { preferences -> preferences[ExplicitForceLoginGeneration] ?: 0L }

    // The returned generation is the value that deferForSevenDays and completeLogin must later be
    // given to take effect.
    suspend fun markExplicitLogout(): Long {
        return forceLoginPrompt()
    }

    suspend fun requestLogin(): Long {
        return forceLoginPrompt()
    }

    private suspend fun forceLoginPrompt(): Long {
        // Captured inside the transaction so the caller gets exactly the generation that was
        // written.
        var nextGeneration = 0L
        // The read, increment and write happen in one edit transaction, so concurrent requests get
        // distinct generations; addExact throws instead of wrapping at Long.MAX_VALUE.
        appContext.loginPromptDataStore.edit { preferences ->
            nextGeneration = Math.addExact(preferences[ExplicitForceLoginGeneration] ?: 0L, 1L)
            preferences[ExplicitForceLogin] = true
            preferences[ExplicitForceLoginGeneration] = nextGeneration
            // A new force request cancels any pending deferral.
            preferences.remove(DeferredUntilEpochMillis)
        }
        return nextGeneration
    }

    suspend fun deferForSevenDays(
        expectedGeneration: Long,
        now: Instant = Instant.now(),
    ): Boolean {
        // The deadline is computed from the given now before the transaction; for example, now at
        // epoch 0 gives 604,800,000.
        val deadlineEpochMillis = calculateDeferredUntilEpochMillis(now)
        var updated = false
        // On a generation mismatch the edit writes nothing and the function returns false.
        appContext.loginPromptDataStore.edit { preferences ->
            if ((preferences[ExplicitForceLoginGeneration] ?: 0L) != expectedGeneration) return@edit

            preferences[DeferredUntilEpochMillis] = deadlineEpochMillis
            // Deferring removes the force flag but leaves the generation unchanged.
            preferences.remove(ExplicitForceLogin)
            updated = true
        }
        return updated
    }

    // Like deferral, this applies only for the matching generation; it clears both the force flag
    // and the deadline but keeps the counter.
    suspend fun completeLogin(expectedGeneration: Long): Boolean {
        var updated = false
        appContext.loginPromptDataStore.edit { preferences ->
            if ((preferences[ExplicitForceLoginGeneration] ?: 0L) != expectedGeneration) return@edit

            preferences.remove(DeferredUntilEpochMillis)
            preferences.remove(ExplicitForceLogin)
            updated = true
        }
        return updated
    }

    // These strings are the stored key names; renaming one leaves the value saved under the old
    // name unread.
    companion object {
        private val DeferredUntilEpochMillis = longPreferencesKey("deferred_until_epoch_millis")
        private val ExplicitForceLogin = booleanPreferencesKey("explicit_force_login")
        private val ExplicitForceLoginGeneration = longPreferencesKey("explicit_force_login_generation")
    }
}
