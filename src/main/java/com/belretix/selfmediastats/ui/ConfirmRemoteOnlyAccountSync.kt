/*
 * Saves RemoteOnlyConfirmed as the session user's sync-data choice, keyed by user ID so each
 * account keeps its own decision.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.SyncDataChoice

internal suspend fun confirmRemoteOnlyAccountSync(
    model: SelfMediaStatsViewModel,
    session: UserSession,
) {
    model.preferences.setSyncDataChoice(session.userId, SyncDataChoice.RemoteOnlyConfirmed)
}
