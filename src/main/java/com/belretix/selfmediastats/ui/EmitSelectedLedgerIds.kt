/*
 * Streams the stored editable-ledger selection for the current account into a collector.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun SelfMediaStatsViewModel.emitSelectedLedgerIds(
    collector: FlowCollector<String?>,
    session: UserSession?,
) {
    // With no session, the selection is read under the fixed key "local".
    val accountKey = session?.userId ?: "local"
    collector.emitAll(preferences.selectedEditableLedgerId(accountKey))
}
