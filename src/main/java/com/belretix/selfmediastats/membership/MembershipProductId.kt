/*
 * Membership products, each keyed by an exact wire string.
 */
package com.belretix.selfmediastats.membership

enum class MembershipProductId(val wireValue: String) {
    ProMonthAuto("pro_month_auto"),
    ProMonth("pro_month"),
    ProYear("pro_year"),
    ProFounderYear("pro_founder_year"),
    ;

    companion object {
        fun fromWireValue(value: String): MembershipProductId? {
            // The match is exact and case-sensitive, so an unknown string returns null instead of
            // throwing.
            return entries.firstOrNull { it.wireValue == value }
        }
    }
}
