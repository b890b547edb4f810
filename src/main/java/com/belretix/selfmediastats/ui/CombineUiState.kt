/*
 * Overlays update, account and sync state onto a base UI state and returns a new copy, leaving the
 * base itself unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.update.ServerUpdateState

internal fun combineUiState(
    base: SelfMediaUiState,
    serverUpdateState: ServerUpdateState,
    accountState: MinePreferenceState,
    accountSyncUiState: AccountSyncUiState
): SelfMediaUiState {
    // Fields not named here keep their values from base, so a new field in MinePreferenceState
    // needs a matching line here to appear in the returned state.
    return base.copy(
        updateState = serverUpdateState,
        accountDisplayName = accountState.accountDisplayName,
        accountAvatarUri = accountState.accountAvatarUri,
        platformMessages = accountState.platformMessages,
        platformMessagesUiState = accountState.platformMessagesUiState,
        pointsLastCheckInDate = accountState.pointsLastCheckInDate,
        pointsCheckInCount = accountState.pointsCheckInCount,
        pointsSummary = accountState.pointsSummary,
        badgeEarnedDates = accountState.badgeEarnedDates,
        badgeEarnedDateScopeKey = accountState.badgeEarnedDateScopeKey,
        reportAmountPreference = accountState.reportAmountPreference,
        accountSync = accountSyncUiState
    )
}
