/*
 * Maps status strings from the wire to subscription states.
 */
package com.belretix.selfmediastats.membership

enum class MembershipSubscriptionStatus(val wireValue: String) {
    Active("active"),
    Grace("grace"),
    Canceled("canceled"),
    Expired("expired");

    companion object {
        /**
         * Matching is exact and case-sensitive, and any unmatched string yields Expired instead of
         * null.
         */
        fun fromWireValue(value: String): MembershipSubscriptionStatus =
            entries.firstOrNull { it.wireValue == value } ?: Expired
    }
}
