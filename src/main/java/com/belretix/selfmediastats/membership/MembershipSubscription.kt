/*
 * Holds one membership subscription's billing state, keeping the price as integer cents and
 * turning it into a yuan label on demand.
 */
package com.belretix.selfmediastats.membership

import java.time.Instant

data class MembershipSubscription(
    val id: String,
    val provider: PaymentProviderId,
    val status: MembershipSubscriptionStatus,
    val amountCents: Int,
    val currency: String = "CNY",
    val nextChargeAt: Instant? = null,
    val graceEndsAt: Instant? = null,
    val lastChargedAt: Instant? = null,
    val canceledAt: Instant? = null,
    val canCancel: Boolean = false,
) {
    /**
     * For example, 1500 cents gives ¥15 and 1299 gives ¥12.99.
     */
    val priceLabel: String
        get() = if (amountCents % 100 == 0) {
            "¥${amountCents / 100}"
        } else {
            "¥%.2f".format(amountCents / 100.0)
        }
}
