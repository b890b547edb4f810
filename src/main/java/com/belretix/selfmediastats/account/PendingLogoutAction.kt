/*
 * Turns the current session into a pending logout and clears the stored session.
 */
package com.belretix.selfmediastats.account

internal class PendingLogoutAction(
    private val readSession: suspend () -> UserSession?,
    private val clearSession: suspend () -> Unit,
) {
    suspend operator fun invoke(): PendingLogout? {
        val session = readSession()
        // Clearing runs after the read and even when no session exists; the result uses the value
        // read beforehand.
        clearSession()
        return session?.let { PendingLogout(it.userId, it.refreshToken) }
    }
}
