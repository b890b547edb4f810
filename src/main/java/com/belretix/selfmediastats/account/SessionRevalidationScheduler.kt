package com.belretix.selfmediastats.account

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Revalidates the session every intervalMillis in scope, starting when built, until cancel().
 */
class SessionRevalidationScheduler(
    scope: CoroutineScope,
    intervalMillis: Long,
    revalidate: suspend () -> Unit,
) {
    private val job = scope.launch {
        while (isActive) {
            delay(intervalMillis)
            revalidate()
        }
    }

    fun cancel() {
        job.cancel()
    }
}
