/*
 * Holds a membership offer priced in points, with a duration in days.
 */
package com.belretix.selfmediastats.membership

data class MembershipPointsOffer(
    val id: String,
    val title: String,
    val points: Int,
    val durationDays: Int,
)
