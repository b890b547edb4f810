/*
 * Stores MergeConfirmed as the sync-data choice for the session's user, keyed by that user's ID in
 * the view model's preferences.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.SyncDataChoice

internal suspend fun chooseMergeAccountSync(
    model: SelfMediaStatsViewModel,
    session: UserSession,
) {
    model.preferences.setSyncDataChoice(session.userId, SyncDataChoice.MergeConfirmed)
}
