/*
 * Runs a suspend block after checking that the current coroutine is active, throwing
 * CancellationException instead if it is cancelled.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

private class SelfMediaStatsGuardedApply(private val apply: suspend () -> Any?) {
    suspend operator fun invoke(): Any? {
        currentCoroutineContext().ensureActive()
        return apply.invoke()
    }
}
