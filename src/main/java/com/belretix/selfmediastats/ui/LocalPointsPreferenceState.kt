/*
 * Bundles the last check-in date and count, point balance and claimed task keys as one value.
 */
package com.belretix.selfmediastats.ui

internal data class LocalPointsPreferenceState(
    val lastCheckInDate: String,
    val checkInCount: Int,
    val balance: Int,
    val claimedTaskKeys: Set<String>
)
