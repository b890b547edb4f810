/*
 * Resets the stored sync-data choice for the session's user through the view model's preferences.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

internal suspend fun confirmClearRemoteDeals(
    model: SelfMediaStatsViewModel,
    session: UserSession,
) {
    model.preferences.resetSyncDataChoice(session.userId)
}
