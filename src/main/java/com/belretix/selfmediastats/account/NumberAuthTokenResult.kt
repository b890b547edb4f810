/*
 * Models the outcome of a number-authentication token request as one of four cases; only Success
 * carries the token, which its toString hides.
 */
package com.belretix.selfmediastats.account

sealed interface NumberAuthTokenResult {
    data class Success(internal val accessToken: String) : NumberAuthTokenResult {
        override fun toString(): String = "NumberAuthTokenResult.Success(accessToken=<redacted>)"
    }
    data class Failed(val reason: NumberAuthFailureReason) : NumberAuthTokenResult
    data object Cancelled : NumberAuthTokenResult
    data class Unavailable(val reason: NumberAuthUnavailableReason) : NumberAuthTokenResult
}
