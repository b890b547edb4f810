/*
 * Runs a daily check-in on the points data inside a preferences edit. The rules live in
 * LocalPointsRules.completeCheckIn, and its state is written back only when it awards points, with
 * the amount reported through the IntRef.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import com.belretix.selfmediastats.points.LocalPointsRules
import java.time.LocalDate
import kotlin.jvm.internal.Ref

internal fun applyCheckInForPoints(
    preferences: MutablePreferences,
    today: LocalDate,
    pointsAwarded: Ref.IntRef,
) {
    // Claimed keys are stored as one comma-joined string; blanks and duplicates drop out here, so
    // "a, ,a" yields {a}.
    val claimedKeys = preferences[LocalAppPreferences.LOCAL_POINTS_CLAIMED_TASK_KEYS]
        .orEmpty()
        .split(',')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .toSet()
    val state = LocalPointsRules.completeCheckIn(
        preferences[LocalAppPreferences.POINTS_LAST_CHECK_IN_DATE].orEmpty(),
        preferences[LocalAppPreferences.POINTS_CHECK_IN_COUNT] ?: 0,
        preferences[LocalAppPreferences.LOCAL_POINTS_BALANCE] ?: 0,
        claimedKeys,
        today,
    )
    // With nothing awarded, neither preferences nor pointsAwarded change.
    if (state.pointsAwarded > 0) {
        preferences[LocalAppPreferences.POINTS_LAST_CHECK_IN_DATE] = state.lastCheckInDate
        preferences[LocalAppPreferences.POINTS_CHECK_IN_COUNT] = state.consecutiveDays
        preferences[LocalAppPreferences.LOCAL_POINTS_BALANCE] = state.balance
        preferences[LocalAppPreferences.LOCAL_POINTS_CLAIMED_TASK_KEYS] =
            state.claimedTaskKeys.sorted().joinToString(",")
        pointsAwarded.element = state.pointsAwarded
    }
}
