/*
 * The outcome of preparing number auth: Ready, or Unavailable with a reason. It is sealed, so a
 * when over it must cover both cases.
 */
package com.belretix.selfmediastats.account

sealed interface NumberAuthPreparationResult {
    data object Ready : NumberAuthPreparationResult

    data class Unavailable(
        val reason: NumberAuthUnavailableReason
    ) : NumberAuthPreparationResult
}
