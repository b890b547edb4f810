/*
 * Folds account, message and points state into a copy of the mine-screen preferences.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.accountcloud.AccountCloudSnapshot
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsSummary

internal class AccountMinePreferenceStateCombiner {
    suspend operator fun invoke(
        preferences: MinePreferenceState,
        pointsSummary: PointsSummary,
        accountSnapshot: AccountCloudSnapshot,
        messageState: PlatformMessagesUiState,
        pointsState: PointsCenterUiState
    ): MinePreferenceState {
        val profile = accountSnapshot.profile
        // Logged in means a non-null userId; when logged out the previous name and avatar stay,
        // but a logged-in snapshot with a null profile blanks both.
        val loggedIn = accountSnapshot.userId != null
        // Messages and the points summary are overwritten whatever the login state.
        return preferences.copy(
            accountDisplayName = if (loggedIn) profile?.nickname.orEmpty() else preferences.accountDisplayName,
            accountAvatarUri = if (loggedIn) profile?.avatarUrl.orEmpty() else preferences.accountAvatarUri,
            platformMessages = messageState.messages,
            platformMessagesUiState = messageState,
            pointsSummary = resolveAccountPointsSummary(pointsSummary, accountSnapshot.pointsLedger, pointsState)
        )
    }
}
