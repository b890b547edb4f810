/*
 * Maps each membership source to the string used for it on the wire.
 */
package com.belretix.selfmediastats.membership

enum class MembershipRecordSource(val wireValue: String) {
    NewUser("new_user"),
    Points("points"),
    Payment("payment"),
    RedemptionCode("redemption_code"),
    Admin("admin"),
    Other("other");

    companion object {
        fun fromWireValue(value: String): MembershipRecordSource {
            // Matching is exact and case-sensitive, and any unlisted string falls back to Other
            // instead of throwing.
            return entries.firstOrNull { it.wireValue == value } ?: Other
        }
    }
}
