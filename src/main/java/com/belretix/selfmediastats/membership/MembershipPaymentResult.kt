/*
 * Models a membership payment outcome as one of three cases, and only Processing carries no
 * product ID.
 */
package com.belretix.selfmediastats.membership

sealed interface MembershipPaymentResult {
    data class Success(val productId: MembershipProductId) : MembershipPaymentResult
    /**
     * Kind defaults to PaymentFailed when omitted.
     */
    data class Failure(
        val productId: MembershipProductId,
        val message: String,
        val kind: MembershipPaymentFailureKind = MembershipPaymentFailureKind.PaymentFailed,
    ) : MembershipPaymentResult
    data object Processing : MembershipPaymentResult
}
