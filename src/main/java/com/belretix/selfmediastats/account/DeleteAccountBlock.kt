/*
 * Deletes the account on the server, then invalidates and clears the local session. Each stage is
 * retried a bounded number of times, and the result reports whether local cleanup is still
 * pending. Remote deletion comes first here, before any local change, and none of it runs under
 * NonCancellable.
 */
package com.belretix.selfmediastats.account

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

internal class DeleteAccountBlock(
    private val challengeId: String,
    private val code: String,
    private val repository: AuthRepository,
    private val session: UserSession,
    private val sessionLease: SessionLease
) {
    suspend operator fun invoke(): AccountDeletionCompletion {
        val request = AccountDeletionConfirmation(challengeId, code)
        var remoteDeleted = false
        var lastIoFailure: Throwable? = null
        // Only IOException is retried; any other error escapes at once. With two attempts, a
        // failure followed by a success proceeds, while two failures rethrow the second.
        repeat(ACCOUNT_DELETION_REMOTE_ATTEMPTS) {
            if (!remoteDeleted) {
                try {
                    repository.api.deleteAccount(session.accessToken, request)
                    remoteDeleted = true
                } catch (error: IOException) {
                    lastIoFailure = error
                }
            }
        }
        if (!remoteDeleted) {
            throw requireNotNull(lastIoFailure)
        }
        var localInvalidated = false
        var clearAttempted = false
        // Any Throwable other than cancellation counts as a failed attempt and resets both flags.
        repeat(ACCOUNT_DELETION_CLEAR_ATTEMPTS) {
            if (!localInvalidated) {
                try {
                    // clearAttempted holds invalidateDeletionSession's Boolean result, which gates
                    // the clearing loop below.
                    clearAttempted = repository.invalidateDeletionSession(sessionLease)
                    localInvalidated = true
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    localInvalidated = false
                    clearAttempted = false
                }
            }
        }
        if (!localInvalidated) {
            return AccountDeletionCompletion(true)
        }
        // A false result ends here with cleanupPending false and no clearDeletionSession call.
        if (!clearAttempted) {
            return AccountDeletionCompletion(false)
        }
        // A failed clear counts as not cleared and is retried.
        var sessionCleared = false
        repeat(ACCOUNT_DELETION_CLEAR_ATTEMPTS) {
            if (!sessionCleared) {
                sessionCleared = try {
                    repository.clearDeletionSession(session.userId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    false
                }
            }
        }
        // cleanupPending is true only when every clear attempt returned false or threw.
        return AccountDeletionCompletion(!sessionCleared)
    }
}
