/*
 * Holds pure decisions about forced-login generations and about when to retry local logout
 * cleanup.
 */
package com.belretix.selfmediastats.account

object LoginPromptRuntimePolicy {
    fun currentGeneration(localKnownGeneration: Long, collectedGeneration: Long): Long =
        maxOf(localKnownGeneration, collectedGeneration)

    /**
     * A persisted force is ignored only when it was cleared locally for the current generation and
     * nothing newer was persisted. For example, with cleared 3 and current 3, persisted 3 gives
     * false and persisted 4 gives true.
     */
    fun shouldApplyPersistedForce(
        persistedForceLogin: Boolean,
        persistedGeneration: Long,
        currentGeneration: Long,
        locallyClearedGeneration: Long?
    ): Boolean = persistedForceLogin && (
        locallyClearedGeneration == null ||
            locallyClearedGeneration != currentGeneration ||
            persistedGeneration > locallyClearedGeneration
        )

    fun isPendingLocalLogoutCleanup(forceLogin: Boolean, hasSession: Boolean): Boolean =
        forceLogin && hasSession

    /**
     * Retries only for a foreground request newer than the last handled one, and never while
     * another operation runs.
     */
    fun shouldRetryLocalLogoutCleanup(
        pendingCleanup: Boolean,
        isOperationBusy: Boolean,
        foregroundRequest: Long,
        lastHandledRequest: Long
    ): Boolean = pendingCleanup && !isOperationBusy && foregroundRequest > lastHandledRequest
}
