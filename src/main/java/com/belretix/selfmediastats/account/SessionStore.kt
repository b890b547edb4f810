/*
 * Keeps the signed-in session in a Preferences DataStore, together with an invalidated flag, a
 * pending-clear flag, a set of pending logout records and a generation counter that
 * session-changing edits advance. Nearly every suspend method first runs the one-time legacy
 * migration and then changes keys inside a single dataStore.edit. Conditional methods compare the
 * stored session and generation (a SessionLease) inside that edit, so a caller holding an older
 * lease changes nothing. Observers share one persistedState flow, and one-shot reads first retry
 * any unfinished clear. The revocation fence is told about revocation before some clearing writes,
 * and about a new lease only after a login write commits.
 */
package com.belretix.selfmediastats.account

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.time.Instant
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Declared at top level so the process holds one DataStore for this file; DataStore expects a
 * single active instance per file.
 */
private val Context.accountSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "account_session")

// Format: "<userId length>:<userId><refreshToken>"
internal fun PendingLogout.encoded(): String = "${userId.length}:${userId}${refreshToken}"

/**
 * Reverses encoded. The length prefix lets userId contain ':'. For example, userId "ab" with token
 * "xyz" becomes "2:abxyz". Any malformed, empty or blank part yields null.
 */
private fun decodePendingLogout(encoded: String): PendingLogout? {
    val separatorIndex = encoded.indexOf(':')
    // An index of -1 means there is no separator and 0 means the length prefix is empty; both are
    // rejected.
    if (separatorIndex <= 0) return null
    val userIdLength = encoded.substring(0, separatorIndex).toIntOrNull() ?: return null
    val userIdStart = separatorIndex + 1
    val refreshTokenStart = userIdStart + userIdLength
    // For "1:uT" the separator is at 1, userIdStart is 2 and refreshTokenStart is 3, which is
    // below the length 4. A prefix that reaches past the end, as in "9:ab", fails this check, so
    // the substrings below stay in range.
    if (userIdLength <= 0 || refreshTokenStart >= encoded.length) return null
    return PendingLogout(
        userId = encoded.substring(userIdStart, refreshTokenStart).takeIf(String::isNotBlank) ?: return null,
        refreshToken = encoded.substring(refreshTokenStart).takeIf(String::isNotBlank) ?: return null,
    )
}

/**
 * Legacy flag access comes in as lambdas. The defaults report no flags and clear nothing, so the
 * migration then only writes its done marker.
 */
class SessionStore internal constructor(
    internal val dataStore: DataStore<Preferences>,
    private val readLegacyFlags: () -> LegacySessionFlags = { LegacySessionFlags() },
    private val clearLegacyFlags: () -> Unit = {},
    internal val revocationFence: SessionRevocationFence = SessionRevocationFence.process
) {
    // Points the legacy lambdas at the old SharedPreferences file. Absent booleans read as false,
    // and removal uses apply, which writes asynchronously.
    constructor(
        context: Context,
        revocationFence: SessionRevocationFence
    ) : this(
        dataStore = context.accountSessionDataStore,
        readLegacyFlags = {
            val preferences = context.getSharedPreferences(
                LEGACY_CLEANUP_PREFERENCES,
                Context.MODE_PRIVATE
            )
            LegacySessionFlags(
                cleanupPending = preferences.getBoolean(LEGACY_PENDING_SESSION_CLEAR, false),
                invalidated = preferences.getBoolean(LEGACY_SESSION_INVALIDATED, false)
            )
        },
        clearLegacyFlags = {
            context.getSharedPreferences(
                LEGACY_CLEANUP_PREFERENCES,
                Context.MODE_PRIVATE
            ).edit()
                .remove(LEGACY_PENDING_SESSION_CLEAR)
                .remove(LEGACY_SESSION_INVALIDATED)
                .apply()
        },
        revocationFence = revocationFence
    )

    constructor(
        context: Context
    ) : this(context, SessionRevocationFence.process)

    // A cold flow: every collection runs the legacy migration before it maps DataStore snapshots.
    // Consecutive states that compare equal are dropped.
    private val persistedState = flow {
        ensureLegacyMigration()
        emitAll(dataStore.data.map(::readPersistedState))
    }.distinctUntilChanged()

    val sessionInvalidated: Flow<Boolean> =
        persistedState.map { state -> state.invalidated }.distinctUntilChanged()
    internal val cleanupPending: Flow<Boolean> =
        persistedState.map { state -> state.cleanupPending }.distinctUntilChanged()
    // Unlike readSession, this emits the stored session even while the invalidated flag is set,
    // and it does not retry a pending clear.
    val session: Flow<UserSession?> =
        persistedState.map { state -> state.session }.distinctUntilChanged()

    suspend fun readSession(): UserSession? {
        ensureLegacyMigration()
        // Runs before the read so that a recorded clear is applied first. After invalidateSession,
        // both flags are set, so this calls clearInvalidatedSession, which drops them, drops the
        // pending logouts and advances the generation.
        retryPendingSessionClear()
        val state = readPersistedState(dataStore.data.first())
        // Returns null when no complete session is stored or when the invalidated flag is set.
        return state.session.takeUnless { state.invalidated }
    }

    internal suspend fun readSessionLease(): SessionLease? {
        ensureLegacyMigration()
        retryPendingSessionClear()
        val state = readPersistedState(dataStore.data.first())
        val session = state.session.takeUnless { state.invalidated } ?: return null
        // The generation comes from the same snapshot as the session, so a later conditional write
        // fails if anything advanced it in between.
        val lease = SessionLease(
            session = session,
            generation = state.generation
        )
        // Returns null when the fence's observePersistedLease rejects this lease.
        return lease.takeIf(revocationFence::observePersistedLease)
    }

    // Replaces any stored session, clears both flags and advances the generation in one edit;
    // pending logout records stay in place.
    suspend fun saveLoginSession(session: UserSession) {
        ensureLegacyMigration()
        var activatedLease: SessionLease? = null
        dataStore.edit { preferences ->
            preferences.remove(SESSION_INVALIDATED)
            preferences.remove(PENDING_SESSION_CLEAR)
            removeSession(preferences)
            writeSession(preferences, session)
            advanceGeneration(preferences)
            // Read after advanceGeneration, so the lease carries the new value: a stored 4 becomes
            // 5 here.
            activatedLease = SessionLease(
                session = session,
                generation = preferences[SESSION_GENERATION] ?: 0L
            )
        }
        // Runs only after the edit has committed; if edit throws, the fence is never activated.
        activatedLease?.let(revocationFence::activate)
    }

    internal suspend fun saveRefreshedSession(
        expected: SessionLease,
        replacement: UserSession
    ): SessionLease? {
        ensureLegacyMigration()
        // The candidate expects exactly one advance: an expected generation of 7 gives 8, which is
        // what advanceGeneration writes from 7.
        val replacementLease = SessionLease(replacement, expected.generation + 1L)
        // The write must finish even if the caller is cancelled meanwhile.
        val result = withContext(NonCancellable) {
            RefreshedSessionResult(
                store = this@SessionStore,
                expected = expected,
                candidate = replacementLease,
                replacement = replacement
            )()
        }
        // If the caller was cancelled during the write, the stored result is kept, but
        // cancellation is thrown here instead of the result being returned.
        currentCoroutineContext().ensureActive()
        return result
    }

    internal suspend fun rollbackPromotionAndClearIfOwned(
        reservation: SessionRevocationFence.PromotionReservation,
        expected: SessionLease
    ): SessionRevocationFence.PromotionRollbackOutcome {
        // The fence decides first, and the durable clear happens only when the outcome hands it to
        // this caller.
        val outcome = revocationFence.rollbackPromotionWithOutcome(reservation)
        if (outcome.callerOwnsDurableClear) {
            // This step still depends on the stored lease matching. Its Boolean result is not
            // used, and the outcome is returned either way.
            invalidateSessionIfMatches(expected)
        }
        return outcome
    }

    // Returns true only when this call invalidated the session. Pending logout records are kept
    // and the fence is not contacted.
    internal suspend fun invalidateSessionIfMatches(expected: SessionLease): Boolean {
        ensureLegacyMigration()
        var cleared = false
        dataStore.edit { preferences ->
            val current = readPersistedState(preferences)
            val currentLease = current.session?.let { SessionLease(it, current.generation) }
            // A missing session, or any difference in session or generation, ends the edit without
            // changes. For example, a lease at generation 5 no longer matches once another edit
            // has moved the store to 6.
            if (currentLease != expected) return@edit
            preferences[SESSION_INVALIDATED] = true
            preferences[PENDING_SESSION_CLEAR] = true
            removeSession(preferences)
            advanceGeneration(preferences)
            cleared = true
        }
        return cleared
    }

    suspend fun invalidateSession() {
        ensureLegacyMigration()
        // Revocation happens before the write, so it has already taken effect even if the edit
        // then fails.
        revocationFence.revokeCurrent()
        dataStore.edit { preferences ->
            preferences[SESSION_INVALIDATED] = true
            preferences[PENDING_SESSION_CLEAR] = true
            removeSession(preferences)
            advanceGeneration(preferences)
            // Unlike the conditional variants, this also drops every pending logout record.
            preferences.remove(PENDING_LOGOUTS)
        }
    }

    // Invalidates only when the stored lease matches. It returns whether it did, and it leaves the
    // fence and the pending logouts alone.
    internal suspend fun invalidateSession(expected: SessionLease): Boolean {
        ensureLegacyMigration()
        var invalidated = false
        dataStore.edit { preferences ->
            val current = readPersistedState(preferences)
            val currentLease = current.session?.let { SessionLease(it, current.generation) }
            if (currentLease == expected) {
                preferences[SESSION_INVALIDATED] = true
                preferences[PENDING_SESSION_CLEAR] = true
                removeSession(preferences)
                advanceGeneration(preferences)
                invalidated = true
            }
        }
        return invalidated
    }

    // Leaves no session and neither flag, so readSession returns null and sessionInvalidated emits
    // false; pending logouts are dropped too.
    suspend fun clearSession() {
        ensureLegacyMigration()
        revocationFence.revokeCurrent()
        dataStore.edit { preferences ->
            preferences.remove(SESSION_INVALIDATED)
            preferences.remove(PENDING_SESSION_CLEAR)
            preferences.remove(PENDING_LOGOUTS)
            removeSession(preferences)
            advanceGeneration(preferences)
        }
    }

    internal suspend fun moveSessionToPendingLogout(): PendingLogout? {
        ensureLegacyMigration()
        revocationFence.revokeCurrent()
        var pending: PendingLogout? = null
        dataStore.edit { preferences ->
            val current = readPersistedState(preferences)
            // With no complete session, the edit exits early: the flags and the generation stay as
            // they were and null is returned.
            val priorSession = current.session ?: return@edit
            pending = PendingLogout(
                userId = priorSession.userId,
                refreshToken = priorSession.refreshToken
            )
                .also { record ->
                    val records = preferences[PENDING_LOGOUTS].orEmpty().toMutableSet()
                    // Records live in a string set, so moving the same user and token twice stores
                    // only one record.
                    records += record.encoded()
                    preferences[PENDING_LOGOUTS] = records
                }
            preferences.remove(SESSION_INVALIDATED)
            preferences.remove(PENDING_SESSION_CLEAR)
            removeSession(preferences)
            advanceGeneration(preferences)
        }
        return pending
    }

    // Reads one snapshot and, unlike readSession, does not retry a pending clear first.
    internal suspend fun readPendingLogouts(): List<PendingLogout> {
        ensureLegacyMigration()
        // Records that fail to decode are skipped, and the rest come back ordered by userId.
        return dataStore.data.first()[PENDING_LOGOUTS]
            .orEmpty()
            .mapNotNull(::decodePendingLogout)
            .sortedBy { it.userId }
    }

    internal suspend fun completePendingLogout(expected: PendingLogout): Boolean {
        ensureLegacyMigration()
        var completed = false
        dataStore.edit { preferences ->
            val records = preferences[PENDING_LOGOUTS].orEmpty()
            // Matching uses the full encoding, so a record for the same userId with a different
            // refresh token is kept and false is returned.
            if (expected.encoded() !in records) return@edit
            preferences[PENDING_LOGOUTS] = records - expected.encoded()
            completed = true
        }
        return completed
    }

    // Returns true only after clearing. On success it removes the flags, the pending logouts and
    // the session, and it advances the generation.
    internal suspend fun clearSessionIfMatches(expected: UserSession): Boolean {
        ensureLegacyMigration()
        var cleared = false
        dataStore.edit { preferences ->
            val current = readPersistedState(preferences)
            val matchesExpectedSession =
                current.session == expected &&
                    (current.generation == 0L || current.session == expected)
            if (matchesExpectedSession) {
                preferences.remove(SESSION_INVALIDATED)
                preferences.remove(PENDING_SESSION_CLEAR)
                preferences.remove(PENDING_LOGOUTS)
                removeSession(preferences)
                advanceGeneration(preferences)
                cleared = true
            }
        }
        return cleared
    }

    // Makes the same writes as clearSession but does not revoke the fence;
    // retryPendingSessionClear picks this one when the invalidated flag is set.
    suspend fun clearInvalidatedSession() {
        ensureLegacyMigration()
        dataStore.edit { preferences ->
            preferences.remove(SESSION_INVALIDATED)
            preferences.remove(PENDING_SESSION_CLEAR)
            preferences.remove(PENDING_LOGOUTS)
            removeSession(preferences)
            advanceGeneration(preferences)
        }
    }

    internal suspend fun clearDeletedUserSession(userId: String): Boolean {
        ensureLegacyMigration()
        dataStore.edit { preferences ->
            if (preferences[USER_ID] != userId) return@edit
            preferences.remove(SESSION_INVALIDATED)
            preferences.remove(PENDING_SESSION_CLEAR)
            preferences.remove(PENDING_LOGOUTS)
            removeSession(preferences)
            advanceGeneration(preferences)
        }
        return true
    }

    // Imports the cleanup flags of the old SharedPreferences store once, then drops them there.
    private suspend fun ensureLegacyMigration() {
        // Set only by the edit that writes the done marker. DataStore runs edits one at a time, so
        // later calls see the marker and skip.
        var importedLegacy = false
        dataStore.edit { preferences ->
            if (preferences[LEGACY_MIGRATION_COMPLETE] == true) return@edit
            val legacy = readLegacyFlags()
            if (legacy.cleanupPending || legacy.invalidated) {
                preferences[PENDING_SESSION_CLEAR] = legacy.cleanupPending
                // Pending cleanup implies invalidation: a legacy cleanupPending of true with
                // invalidated false stores both flags as true.
                preferences[SESSION_INVALIDATED] = legacy.invalidated || legacy.cleanupPending
                // Advancing the generation makes any lease read before the import stop matching.
                advanceGeneration(preferences)
            }
            // Written even when no legacy flag was set, so later calls never read the legacy file
            // again.
            preferences[LEGACY_MIGRATION_COMPLETE] = true
            importedLegacy = true
        }
        // Legacy flags are removed only after the marker has committed; a failure here is ignored
        // because the marker already blocks a second import.
        if (importedLegacy) runCatching { clearLegacyFlags() }
    }

    // Finishes a clear that was recorded but not completed; failures are ignored.
    private suspend fun retryPendingSessionClear() {
        val state = readPersistedState(dataStore.data.first())
        if (!state.cleanupPending) return
        runCatching {
            // clearSession also revokes the fence, while clearInvalidatedSession does not.
            // Failures are swallowed so the read goes on, and the pending flag stays set for the
            // next read to retry.
            if (state.invalidated) clearInvalidatedSession() else clearSession()
        }
    }

    internal fun readPersistedState(prefs: Preferences): PersistedSessionState {
        val userId = prefs[USER_ID]?.takeIf(String::isNotBlank)
        val phone = prefs[PHONE]?.takeIf(String::isNotBlank)
        val accessToken = prefs[ACCESS_TOKEN]?.takeIf(String::isNotBlank)
        val refreshToken = prefs[REFRESH_TOKEN]?.takeIf(String::isNotBlank)
        val expiresAtMillis = prefs[EXPIRES_AT]?.takeIf { it > 0L }

        // A session exists only when all five fields are present and non-blank. An expires_at of
        // 0, for example, yields a null session while the flags and generation are still read.
        val session = if (
            userId != null &&
            phone != null &&
            accessToken != null &&
            refreshToken != null &&
            expiresAtMillis != null
        ) {
            UserSession(
                userId = userId,
                phone = phone,
                accessToken = accessToken,
                refreshToken = refreshToken,
                expiresAt = Instant.ofEpochMilli(expiresAtMillis)
            )
        } else {
            null
        }

        // Flags read as false and the generation reads as 0 when their keys are absent.
        return PersistedSessionState(
            session = session,
            invalidated = prefs[SESSION_INVALIDATED] == true,
            cleanupPending = prefs[PENDING_SESSION_CLEAR] == true,
            generation = prefs[SESSION_GENERATION] ?: 0L
        )
    }

    // Stores the expiry as epoch milliseconds. A blank field written here makes readPersistedState
    // report no session.
    internal fun writeSession(
        preferences: androidx.datastore.preferences.core.MutablePreferences,
        session: UserSession
    ) {
        preferences[USER_ID] = session.userId
        preferences[PHONE] = session.phone
        preferences[ACCESS_TOKEN] = session.accessToken
        preferences[REFRESH_TOKEN] = session.refreshToken
        preferences[EXPIRES_AT] = session.expiresAt.toEpochMilli()
    }

    internal fun advanceGeneration(
        preferences: androidx.datastore.preferences.core.MutablePreferences
    ) {
        // An absent counter counts as 0, so the first advance stores 1.
        preferences[SESSION_GENERATION] = (preferences[SESSION_GENERATION] ?: 0L) + 1L
    }

    // Removes only the five session fields; the flags, the generation and the pending logout
    // records are untouched.
    internal fun removeSession(
        preferences: androidx.datastore.preferences.core.MutablePreferences
    ) {
        preferences.remove(USER_ID)
        preferences.remove(PHONE)
        preferences.remove(ACCESS_TOKEN)
        preferences.remove(REFRESH_TOKEN)
        preferences.remove(EXPIRES_AT)
    }

    // The legacy constants name the old SharedPreferences file and its keys, and the DataStore
    // keys for the two flags reuse those key names.
    companion object {
        private const val LEGACY_CLEANUP_PREFERENCES = "account_session_cleanup"
        private const val LEGACY_PENDING_SESSION_CLEAR = "pending_session_clear"
        private const val LEGACY_SESSION_INVALIDATED = "session_invalidated_until_login"
        private val USER_ID = stringPreferencesKey("user_id")
        private val PHONE = stringPreferencesKey("phone")
        private val ACCESS_TOKEN = stringPreferencesKey("access_token")
        private val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        private val EXPIRES_AT = longPreferencesKey("expires_at")
        internal val SESSION_GENERATION = longPreferencesKey("session_generation")
        internal val PENDING_SESSION_CLEAR = booleanPreferencesKey("pending_session_clear")
        internal val PENDING_LOGOUTS = stringSetPreferencesKey("pending_logout_records_v1")
        internal val SESSION_INVALIDATED = booleanPreferencesKey("session_invalidated_until_login")
        private val LEGACY_MIGRATION_COMPLETE = booleanPreferencesKey(
            "legacy_split_store_migration_complete"
        )
    }
}
