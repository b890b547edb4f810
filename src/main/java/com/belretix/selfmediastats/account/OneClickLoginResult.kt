/*
 * Outcome of a one-tap login: a UserSession on success, otherwise a OneClickLoginFailure.
 */
package com.belretix.selfmediastats.account

sealed interface OneClickLoginResult {
    data class Success(val session: UserSession) : OneClickLoginResult
    data class Failure(val failure: OneClickLoginFailure) : OneClickLoginResult
}
