/*
 * Billing modes, each paired with its wire string.
 */
package com.belretix.selfmediastats.membership

enum class MembershipBillingMode(val wireValue: String) {
    OneTime("one_time"),
    Recurring("recurring");

    companion object {
        fun fromWireValue(value: String): MembershipBillingMode {
            // Any unknown wire value falls back to OneTime instead of failing.
            return entries.firstOrNull { it.wireValue == value } ?: OneTime
        }
    }
}
