/*
 * Holds one page of membership records and its optional next cursor; both are empty by default.
 */
package com.belretix.selfmediastats.membership

data class MembershipRecordsPage(
    val items: List<MembershipRecord> = emptyList(),
    val nextCursor: String? = null
)
