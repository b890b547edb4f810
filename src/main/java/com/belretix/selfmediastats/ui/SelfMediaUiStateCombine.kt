/*
 * Bundles UI state, session user id and points center state into one Triple, the value
 * SelfMediaBadgeEarnedRecorder collects.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.points.PointsCenterUiState

private fun combineSelfMediaState(
    state: SelfMediaUiState,
    sessionUserId: String?,
    pointsCenterState: PointsCenterUiState,
): Triple<SelfMediaUiState, String?, PointsCenterUiState> = Triple(state, sessionUserId, pointsCenterState)
