/*
 * Maps payment provider strings from the wire to enum values.
 */
package com.belretix.selfmediastats.membership

enum class PaymentProviderId(val wireValue: String) {
    WeChat("wechat"),
    Alipay("alipay");

    companion object {
        /**
         * Matching is exact, and unknown strings give null.
         */
        fun fromWireValue(value: String): PaymentProviderId? =
            entries.firstOrNull { it.wireValue == value }
    }
}
