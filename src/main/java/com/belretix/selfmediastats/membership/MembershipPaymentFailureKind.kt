/*
 * Declares the two ways a payment attempt can end without success.
 */
package com.belretix.selfmediastats.membership

// 区分“确定支付失败”与“无法确认支付结果”。
enum class MembershipPaymentFailureKind {
    PaymentFailed,
    ConfirmationUnknown,
}
