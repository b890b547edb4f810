/*
 * Order lifecycle states, each tied to the lowercase string used on the wire.
 */
package com.belretix.selfmediastats.membership

enum class MembershipOrderStatus(val wireValue: String) {
    ProviderUnavailable("provider_unavailable"),
    Pending("pending"),
    Paid("paid"),
    Failed("failed"),
    Canceled("canceled"),
    Expired("expired"),
    RefundPending("refund_pending"),
    Refunded("refunded");

    companion object {
        /**
         * Scans the entries in order; any unmatched string, such as "unknown", maps to Failed
         * instead of throwing.
         */
        fun fromWireValue(value: String): MembershipOrderStatus =
            entries.firstOrNull { it.wireValue == value } ?: Failed
    }
}
