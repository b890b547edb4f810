/*
 * Deduplicates refresh work per lease. The first caller registers a deferred under the mutex and
 * runs the operation, while later callers with an equal lease await that same deferred. The
 * operation runs under NonCancellable, so a cancelled owner still finishes it and publishes the
 * result or failure to waiters. Afterwards the owner removes its entry, so the next call starts a
 * fresh run.
 */
package com.belretix.selfmediastats.account

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/** Concurrent refreshes for the same lease share one run of the operation and its result. */
internal class SessionRefreshSingleFlight {
    private val mutex = Mutex()
    /**
     * An entry lives from reservation until the owner's cleanup, and callers arriving in that
     * window join it.
     */
    private val inFlight = mutableMapOf<SessionLease, CompletableDeferred<SessionRefreshResult>>()

    suspend fun run(
        lease: SessionLease,
        operation: suspend () -> SessionRefreshResult,
    ): SessionRefreshResult {
        val reservation = mutex.withLock {
            val existing = inFlight[lease]
            if (existing != null) {
                Reservation(existing, isOwner = false)
            } else {
                CompletableDeferred<SessionRefreshResult>().also { created ->
                    inFlight[lease] = created
                }.let { created -> Reservation(created, isOwner = true) }
            }
        }
        if (!reservation.isOwner) {
            // If the owner's operation threw, completeExceptionally makes this await rethrow that
            // failure in every waiter.
            return reservation.result.await()
        }

        val outcome = try {
            withContext(NonCancellable) {
                operation()
            }.also { reservation.result.complete(it) }
        } catch (throwable: Throwable) {
            reservation.result.completeExceptionally(throwable)
            return withContext(NonCancellable) {
                mutex.withLock {
                    // The identity check leaves any other deferred stored under this key
                    // untouched.
                    if (inFlight[lease] === reservation.result) {
                        inFlight.remove(lease)
                    }
                }
                throw throwable
            }
        }
        withContext(NonCancellable) {
            mutex.withLock {
                if (inFlight[lease] === reservation.result) {
                    inFlight.remove(lease)
                }
            }
        }
        // The result is already published and the entry removed, so a cancelled owner throws
        // CancellationException here rather than returning the outcome.
        coroutineContext.ensureActive()
        return outcome
    }

    private data class Reservation(
        val result: CompletableDeferred<SessionRefreshResult>,
        val isOwner: Boolean,
    )
}
