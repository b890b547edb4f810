/*
 * Defines the closed set of login-screen events as a sealed interface, so a `when` over it can be
 * exhaustive; cases without data are singletons and the rest carry their values.
 */
package com.belretix.selfmediastats.ui

internal sealed interface DefaultLoginEvent {
    data object Back : DefaultLoginEvent
    data object DismissOneClickFallback : DefaultLoginEvent
    data object UseOtherPhoneFromFallback : DefaultLoginEvent
    data object OneClickCancelled : DefaultLoginEvent
    data object OneClickUnavailable : DefaultLoginEvent
    data class RequestProtectedAction(val action: PendingProtectedAction) : DefaultLoginEvent
    data object CancelPendingProtectedAction : DefaultLoginEvent
    data class AgreementChanged(val accepted: Boolean) : DefaultLoginEvent
    data object PhoneCodeRequested : DefaultLoginEvent
    /**
     * The route defaults to null, so this event can be sent without naming a route.
     */
    data class ProtectedInputChanged(val route: DefaultLoginMessageRoute? = null) : DefaultLoginEvent
    data class RouteMessageChanged(
        val route: DefaultLoginMessageRoute,
        val message: String?,
    ) : DefaultLoginEvent
}
