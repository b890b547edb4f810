/*
 * Claims a points task once per claim key inside a preferences edit, adding the key to the stored
 * comma-joined set and approvedPoints to the balance.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

private fun applyClaimLocalPointsTask(
    preferences: MutablePreferences,
    claimKey: String,
    approvedPoints: Int,
    awardedPoints: Ref.IntRef,
) {
    val claimedKeys = preferences[LocalAppPreferences.LOCAL_POINTS_CLAIMED_TASK_KEYS]
        .orEmpty()
        .split(',')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .toMutableSet()
    // A key already claimed returns before any write, so awardedPoints keeps its prior value.
    if (claimedKeys.contains(claimKey)) return
    claimedKeys += claimKey
    preferences[LocalAppPreferences.LOCAL_POINTS_CLAIMED_TASK_KEYS] =
        claimedKeys.sorted().joinToString(",")
    preferences[LocalAppPreferences.LOCAL_POINTS_BALANCE] =
        (preferences[LocalAppPreferences.LOCAL_POINTS_BALANCE] ?: 0) + approvedPoints
    awardedPoints.element = approvedPoints
}
