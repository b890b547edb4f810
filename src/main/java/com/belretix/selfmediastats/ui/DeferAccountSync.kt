/*
 * Records Deferred as the session user's sync-data choice in the view model's preferences, keyed
 * by that user's ID.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.SyncDataChoice

internal suspend fun deferAccountSync(
    model: SelfMediaStatsViewModel,
    session: UserSession,
) {
    model.preferences.setSyncDataChoice(session.userId, SyncDataChoice.Deferred)
}
