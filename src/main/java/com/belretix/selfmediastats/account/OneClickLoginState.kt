/*
 * Models one-click login as a closed set of states: four payload-free phases, success carrying a
 * session, and failure carrying its cause.
 */
package com.belretix.selfmediastats.account

sealed interface OneClickLoginState {
    data object Idle : OneClickLoginState

    data object Checking : OneClickLoginState

    data object Authorizing : OneClickLoginState

    data object Exchanging : OneClickLoginState

    data class Succeeded(
        val session: UserSession
    ) : OneClickLoginState

    data class Failed(
        val failure: OneClickLoginFailure
    ) : OneClickLoginState
}
