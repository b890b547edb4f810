/*
 * Gives the reason carried by an Unavailable number-authentication token result.
 */
package com.belretix.selfmediastats.account

enum class NumberAuthUnavailableReason {
    MissingConfiguration,
    SdkUnavailable,
    NoSimOrMobileNetwork,
    InvalidActivity
}
