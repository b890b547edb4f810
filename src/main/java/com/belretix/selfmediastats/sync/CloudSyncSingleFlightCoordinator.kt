package com.belretix.selfmediastats.sync

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Runs operations one at a time, so only a single sync is in flight.
class CloudSyncSingleFlightCoordinator {
    private val mutex = Mutex()

    suspend fun <T> run(operation: suspend () -> T): T {
        // Mutex is not reentrant, so calling run from inside operation suspends forever.
        mutex.withLock { return operation() }
    }
}
