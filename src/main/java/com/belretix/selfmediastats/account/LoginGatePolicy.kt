/*
 * Maps flags and session validity to the screen the login gate should show.
 */
package com.belretix.selfmediastats.account

object LoginGatePolicy {
    fun resolve(
        forceLogin: Boolean = false,
        sessionInvalidated: Boolean = false,
        isOperationBusy: Boolean = false,
        sessionValidity: SessionValidity
    ): LoginGateDestination {
        // Any of these three flags overrides the session state, so even a Valid session goes to
        // Login while an operation is busy.
        if (forceLogin || sessionInvalidated || isOperationBusy) {
            return LoginGateDestination.Login
        }

        return when (sessionValidity) {
            SessionValidity.Loading -> LoginGateDestination.Loading
            SessionValidity.Valid -> LoginGateDestination.App
            // A recoverable failure is handled the same as an invalid session and sends the user
            // to Login.
            SessionValidity.RecoverableFailure,
            SessionValidity.Invalid -> LoginGateDestination.Login
        }
    }
}
