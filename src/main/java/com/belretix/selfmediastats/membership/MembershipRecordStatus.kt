/*
 * Maps each membership status to its wire string.
 */
package com.belretix.selfmediastats.membership

enum class MembershipRecordStatus(val wireValue: String) {
    Active("active"),
    Pending("pending"),
    Expired("expired");

    companion object {
        fun fromWireValue(value: String): MembershipRecordStatus {
            // Any unrecognised string, including one in different case, is read as Expired.
            return entries.firstOrNull { it.wireValue == value } ?: Expired
        }
    }
}
