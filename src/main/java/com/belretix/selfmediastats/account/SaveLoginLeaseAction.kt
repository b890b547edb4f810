/*
 * Saves a login session through the callback and ignores the given lease.
 */
package com.belretix.selfmediastats.account

internal class SaveLoginLeaseAction(
    private val saveLoginSession: suspend (UserSession) -> Unit,
) {
    suspend operator fun invoke(lease: SessionLease, session: UserSession): Boolean {
        // Returns true once the save finishes; an exception from the save propagates instead.
        saveLoginSession(session)
        return true
    }
}
