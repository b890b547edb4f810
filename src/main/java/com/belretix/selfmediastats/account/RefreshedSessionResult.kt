/*
 * Promotes a refreshed session in place of an expected lease, guarded by the store's revocation
 * fence. A fence reservation is taken first. The DataStore edit then installs the replacement only
 * if the stored state still matches the expected lease. The promotion succeeds only when the saved
 * lease equals the candidate and the fence commits. Otherwise it is rolled back and null is
 * returned, and any exception triggers a recheck before it is rethrown.
 */
package com.belretix.selfmediastats.account

import androidx.datastore.preferences.core.edit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

internal class RefreshedSessionResult(
    private val store: SessionStore,
    private val expected: SessionLease,
    private val candidate: SessionLease,
    private val replacement: UserSession,
) {
    suspend operator fun invoke(): SessionLease? = coroutineScope {
        val reservation = store.revocationFence.beginPromotion(expected, candidate)
            ?: run {
                // Without a reservation, a replacement for a different user calls
                // invalidateSessionIfMatches on the expected lease, while a same-user refresh just
                // yields null.
                if (replacement.userId != expected.session.userId) {
                    store.invalidateSessionIfMatches(expected)
                }
                return@coroutineScope null
            }
        try {
            // Ref carries the new lease out of the edit lambda and stays null when the stored
            // state no longer matches.
            val saved = Ref.ObjectRef<SessionLease?>()
            store.dataStore.edit { preferences ->
                val current = store.readPersistedState(preferences)
                // Any concurrent change, such as invalidation, a new generation, a rotated refresh
                // token or a lost reservation, leaves the store untouched.
                val installable = !current.invalidated &&
                    current.generation == expected.generation &&
                    current.session?.userId == expected.session.userId &&
                    current.session?.refreshToken == expected.session.refreshToken &&
                    replacement.userId == expected.session.userId &&
                    store.revocationFence.isPromotionReserved(reservation)
                if (installable) {
                    store.writeSession(preferences, replacement)
                    store.advanceGeneration(preferences)
                    // The generation is read after advanceGeneration so the lease carries the new
                    // value, and a missing key falls back to 0.
                    saved.element = SessionLease(
                        replacement,
                        preferences[SessionStore.SESSION_GENERATION] ?: 0L,
                    )
                }
            }
            // A skipped edit, or a saved lease differing from candidate in session or generation,
            // abandons the promotion.
            val promoted = saved.element?.takeIf { it == candidate } ?: run {
                store.rollbackPromotionAndClearIfOwned(reservation, expected)
                return@coroutineScope null
            }
            // If the fence refuses after the write, the just-stored session is invalidated before
            // rollback rather than left in place.
            if (!store.revocationFence.commitPromotion(reservation)) {
                store.invalidateSessionIfMatches(promoted)
                store.rollbackPromotionAndClearIfOwned(reservation, expected)
                return@coroutineScope null
            }
            promoted
        } catch (t: Throwable) {
            // The edit may have been written before the failure; check whether the candidate is stored.
            val mayHavePersisted = runCatching {
                val current = store.readPersistedState(store.dataStore.data.first())
                !current.invalidated && current.generation == candidate.generation &&
                    current.session == candidate.session
            }.getOrElse { _ ->
                false
            }
            // Commits only when the candidate is verifiably stored, and a failed read counts as
            // not persisted.
            val committed = mayHavePersisted &&
                store.revocationFence.commitPromotion(reservation)
            if (committed) {
                return@coroutineScope candidate
            } else {
                if (mayHavePersisted) {
                    store.invalidateSessionIfMatches(candidate)
                }
                store.rollbackPromotionAndClearIfOwned(reservation, expected)
            }
            // The original exception propagates after cleanup; only a committed candidate is
            // returned instead.
            throw t
        }
    }
}
