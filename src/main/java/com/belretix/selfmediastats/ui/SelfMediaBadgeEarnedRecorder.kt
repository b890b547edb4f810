/*
 * Saves the earned dates of newly earned badges for the current ledger each time a combined
 * snapshot of UI state, session user and points center arrives. It builds the badge presentation
 * from the UI state and runs it through acquisition tracking with no previous unlocked ids. It
 * keeps only dates the state does not already hold and writes them under the scope key while the
 * view model still reports that scope as current.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.points.PointsCenterUiState
import kotlinx.coroutines.flow.FlowCollector

internal class SelfMediaBadgeEarnedRecorder(
    private val model: SelfMediaStatsViewModel,
) : FlowCollector<Triple<SelfMediaUiState, String?, PointsCenterUiState>> {
    override suspend fun emit(
        value: Triple<SelfMediaUiState, String?, PointsCenterUiState>,
    ) {
        val (state, sessionUserId, pointsCenterState) = value
        // Throws when no ledger is open, which ends collection.
        val ledgerId = requireNotNull(state.ledgerSession.currentLedgerId)
        val scope = creativeBadgeStorageScope(sessionUserId, ledgerId)
        // A signed-out session always counts as matching. Otherwise the points center must have
        // loaded a summary equal to the state's.
        val hasMatchingPointsBalance =
            sessionUserId == null ||
                (pointsCenterState.hasLoaded && state.pointsSummary == pointsCenterState.summary)

        val badgePresentation =
            badgePresentationForAcquisitionTracking(
                buildCreativeBadgePresentation(state),
                hasMatchingPointsBalance,
            )
        val decision = advanceCreativeBadgeAcquisitions(
            previousUnlockedIds = null,
            presentation = badgePresentation,
        )
        // If the decision has badges a and b and the state already holds a, only b is written. An
        // empty result returns before any write.
        val newlyEarned =
            decision.earnedDatesToPersist.filterKeys { badgeId ->
                badgeId !in state.badgeEarnedDates
            }
        if (newlyEarned.isEmpty()) return

        if (!model.isCurrentCreativeBadgeScope(sessionUserId, scope.key, state)) return
        model.preferences.recordBadgeEarnedDates(
            scopeKey = scope.key,
            earnedDates = newlyEarned,
        )
        if (!model.isCurrentCreativeBadgeScope(sessionUserId, scope.key, state)) return
    }
}
