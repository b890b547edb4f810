/*
 * Pairs a one-tap login failure reason with retry and other-phone flags; other-phone defaults to
 * true.
 */
package com.belretix.selfmediastats.account

data class OneClickLoginFailure(
    val reason: OneClickLoginFailureReason,
    val canRetry: Boolean,
    val canUseOtherPhone: Boolean = true
)
