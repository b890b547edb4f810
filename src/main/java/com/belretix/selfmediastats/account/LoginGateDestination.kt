/*
 * Lists where the login gate can send the user: a loading state, the login screen or the app.
 */
package com.belretix.selfmediastats.account

enum class LoginGateDestination {
    Loading,
    Login,
    App
}
