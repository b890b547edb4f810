package com.belretix.selfmediastats.account

import kotlin.coroutines.cancellation.CancellationException

internal class PasswordResetCleanup(private val repository: AuthRepository) {
    /**
     * Returns true only when every attempt threw; the first success ends the retries. Any
     * Throwable other than cancellation is caught.
     */
    suspend operator fun invoke(): Boolean {
        var incomplete = true
        repeat(PASSWORD_RESET_CLEAR_ATTEMPTS) {
            if (incomplete) {
                incomplete = try {
                    repository.clearInvalidatedSession()
                    false
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    true
                }
            }
        }
        return incomplete
    }
}
