/*
 * Emits the account's cloud snapshot flow into a collector, or a single empty snapshot when no one
 * is signed in.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.accountcloud.AccountCloudSnapshot

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun SelfMediaStatsViewModel.emitAccountCloudSnapshots(
    collector: FlowCollector<AccountCloudSnapshot>,
    session: UserSession?,
) {
    // emitAll suspends until the chosen flow completes, so a cache flow that never ends keeps this
    // call running.
    collector.emitAll(
        session?.let { accountCloudCache.snapshot(it.userId) } ?: flowOf(AccountCloudSnapshot()),
    )
}
