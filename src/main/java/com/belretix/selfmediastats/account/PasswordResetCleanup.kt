package com.belretix.selfmediastats.account

internal class PasswordResetCleanup(private val repository: AuthRepository) {
    /**
     * Returns true only when every attempt threw; the first success ends the retries. Any
     * Throwable is caught.
     */
    suspend operator fun invoke(): Boolean {
        var incomplete = true
        repeat(PASSWORD_RESET_CLEAR_ATTEMPTS) {
            if (incomplete) {
                incomplete = try {
                    repository.clearInvalidatedSession()
                    false
                } catch (e: Throwable) {
                    true
                }
            }
        }
        return incomplete
    }
}
