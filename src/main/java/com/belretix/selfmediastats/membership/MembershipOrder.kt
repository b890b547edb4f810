/*
 * Snapshot of a membership purchase order, with its price in cents, status, payment payload and
 * outcome details.
 */
package com.belretix.selfmediastats.membership

import java.time.Instant

data class MembershipOrder(
    val id: String,
    val productId: MembershipProductId,
    val provider: PaymentProviderId,
    val amountCents: Int,
    val currency: String = "CNY",
    val status: MembershipOrderStatus,
    val providerAvailable: Boolean,
    val paymentPayload: String?,
    val expiresAt: Instant? = null,
    val paidAt: Instant? = null,
    val message: String? = null,
    val errorCode: String? = null,
) {
    /**
     * True only for a Pending order whose provider is available and whose payload is non-blank; a
     * Paid order or a null payload gives false.
     */
    val canLaunchPayment: Boolean
        get() = providerAvailable && status == MembershipOrderStatus.Pending && !paymentPayload.isNullOrBlank()
}
