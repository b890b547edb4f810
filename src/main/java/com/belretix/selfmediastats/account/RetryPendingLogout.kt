/*
 * Wraps completePendingLogout for one fixed PendingLogout and returns its result.
 */
package com.belretix.selfmediastats.account

internal class RetryPendingLogout(
    private val repository: AuthRepository,
    private val logout: PendingLogout
) {
    suspend operator fun invoke(): Boolean = repository.completePendingLogout(logout)
}
