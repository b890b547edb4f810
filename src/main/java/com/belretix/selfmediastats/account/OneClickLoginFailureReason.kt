/*
 * Enumerates the reasons a OneClickLoginFailure can carry for a failed one-tap login.
 */
package com.belretix.selfmediastats.account

enum class OneClickLoginFailureReason {
    AgreementRequired,
    EnvironmentUnavailable,
    Cancelled,
    TimedOut,
    SdkFailure,
    NetworkFailure,
    ServerFailure,
    AlreadyRunning
}
