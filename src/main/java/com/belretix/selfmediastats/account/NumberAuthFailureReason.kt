/*
 * The failure causes for number auth: a timeout, an SDK error, or a request already in progress.
 */
package com.belretix.selfmediastats.account

enum class NumberAuthFailureReason {
    TimedOut,
    SdkFailure,
    AlreadyInProgress
}
