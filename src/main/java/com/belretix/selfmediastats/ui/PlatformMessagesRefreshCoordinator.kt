/*
 * Keeps at most one running refresh per AccountScopedWork key in a Mutex-guarded map. The caller
 * that creates a Flight runs the operation, and later callers await that Flight, so its failure is
 * rethrown to each of them. The entry is dropped when the run ends, so the next call starts a new
 * run.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PlatformMessagesRefreshCoordinator {
    private val mutex = Mutex()
    private val flights = mutableMapOf<AccountScopedWork, Flight>()

    // Concurrent callers for the same work share one in-flight operation and its outcome.
    suspend fun run(
        work: AccountScopedWork,
        operation: suspend () -> Unit,
    ) {
        require(work.identity.userId.isNotBlank())
        // Lookup and insert share one lock, so exactly one caller sees isNew as true for each
        // Flight.
        val (flight, isNew) = mutex.withLock {
            val existing = flights[work]
            if (existing == null) {
                Flight().also { flights[work] = it } to true
            } else {
                existing to false
            }
        }
        if (!isNew) {
            flight.completion.await().getOrThrow()
            return
        }

        try {
            operation()
            flight.completion.complete(Result.success(Unit))
        } catch (error: Throwable) {
            flight.completion.complete(Result.failure(error))
            // NonCancellable lets a cancelled owner still free the key, and the identity check
            // removes only this run's Flight.
            withContext(NonCancellable) { mutex.withLock { if (flights[work] === flight) flights.remove(work) } }
            throw error
        }
        withContext(NonCancellable) { mutex.withLock { if (flights[work] === flight) flights.remove(work) } }
    }

    private data class Flight(
        val completion: CompletableDeferred<Result<Unit>> = CompletableDeferred(),
    )
}
