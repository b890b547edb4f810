/*
 * Lets only the newest login attempt activate an account. beginAttempt and invalidateAttempts bump
 * a shared generation under a plain lock, while complete checks the attempt's generation, saves
 * the session, then rechecks before activating. A coroutine mutex runs completions one at a time.
 */
package com.belretix.selfmediastats.account

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class AccountLoginCompletionCoordinator(
    private val saveSession: suspend (UserSession) -> Unit,
    private val clearSessionIfMatches: suspend (UserSession) -> Boolean,
    private val activateAccount: (UserSession) -> Unit,
) {
    private val completionMutex = Mutex()
    private val linearizationLock = Any()
    private var generation = 0L
    /**
     * The last activated generation and session, reset whenever the generation moves on, are used
     * to spot repeated completions.
     */
    private var completedGeneration: Long? = null
    private var completedSession: UserSession? = null

    fun beginAttempt(method: AccountLoginMethod): AccountLoginAttempt {
        return synchronized(linearizationLock) {
            generation += 1L
            completedGeneration = null
            completedSession = null
            AccountLoginAttempt(generation = generation, method = method)
        }
    }

    fun invalidateAttempts() {
        synchronized(linearizationLock) {
            generation += 1L
            completedGeneration = null
            completedSession = null
        }
    }

    suspend fun complete(
        attempt: AccountLoginAttempt,
        session: UserSession,
    ): AccountLoginCompletionResult {
        return completionMutex.withLock {
            val immediate = synchronized(linearizationLock) {
                when {
                    attempt.generation != generation -> AccountLoginCompletionResult.Stale
                    // The same attempt with an equal session again yields AlreadyCompleted, while
                    // a different session for an already completed attempt is Stale.
                    completedGeneration == attempt.generation && completedSession == session -> {
                        AccountLoginCompletionResult.AlreadyCompleted
                    }
                    completedGeneration == attempt.generation -> AccountLoginCompletionResult.Stale
                    else -> null
                }
            }
            if (immediate != null) return@withLock immediate

            // NonCancellable lets save, activation and cleanup finish even if the caller is
            // cancelled.
            withContext(NonCancellable) {
                saveSession(session)
                // Rechecked because the generation may advance while saveSession suspends, for
                // example attempt 3 saved after beginAttempt made it 4.
                val stillCurrent = synchronized(linearizationLock) {
                    if (attempt.generation == generation) {
                        activateAccount(session)
                        completedGeneration = attempt.generation
                        completedSession = session
                        true
                    } else {
                        false
                    }
                }
                if (stillCurrent) {
                    AccountLoginCompletionResult.Completed
                } else {
                    // Removes the just-saved session of a superseded attempt; the Boolean result
                    // is ignored.
                    clearSessionIfMatches(session)
                    AccountLoginCompletionResult.Stale
                }
            }
        }
    }
}
