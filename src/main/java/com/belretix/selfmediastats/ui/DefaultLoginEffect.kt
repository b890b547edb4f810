/*
 * Closed set of login effects, so a `when` over it can be exhaustive; only ExecuteProtected
 * carries data.
 */
package com.belretix.selfmediastats.ui

internal sealed interface DefaultLoginEffect {
    data object LoadPhoneCaptcha : DefaultLoginEffect
    data object LaunchOneClick : DefaultLoginEffect
    data class ExecuteProtected(val action: PendingProtectedAction) : DefaultLoginEffect
}
