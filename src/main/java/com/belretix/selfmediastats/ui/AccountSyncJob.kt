/*
 * Runs one account sync operation tagged with a generation; failures are reported, and the busy
 * state and job reference cleared, only while that generation is still the current one.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.network.toUserFacingMessage
import java.util.concurrent.CancellationException

internal suspend fun SelfMediaStatsViewModel.runAccountSyncJob(
    operation: suspend (Long) -> Unit,
    generation: Long,
    fallbackMessage: String,
    emitGlobalMessage: Boolean
) {
    try {
        operation(generation)
    } catch (error: CancellationException) {
        // Cancellation is rethrown so it is never reported as a sync failure.
        throw error
    } catch (error: Throwable) {
        if (generation == accountSyncGeneration) {
            failAccountSync(error.toUserFacingMessage(fallbackMessage), emitGlobalMessage)
        }
    } finally {
        if (generation == accountSyncGeneration) {
            if (accountSyncState.value.isBusy) completeAccountSyncOperation()
            accountSyncJob = null
        }
    }
}
