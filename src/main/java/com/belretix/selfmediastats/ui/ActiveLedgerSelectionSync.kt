/*
 * Fetches the server's ledger policy and saves its selected editable ledger id for the user, but
 * only when a user is signed in and has more active ledgers than the threshold. The work runs as
 * account-scoped work that the caller waits for, and the account scope is checked before the
 * request, after it, and after the write.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import java.util.concurrent.CancellationException

internal suspend fun SelfMediaStatsViewModel.syncActiveLedgerSelection(
    activeLedgerSelection: Triple<String?, List<String>, Int>,
) {
    val (userId, activeLedgerIds, threshold) = activeLedgerSelection
    if (userId == null || activeLedgerIds.size <= threshold) return

    launchAccountScopedWork { work ->
        val api = HttpCloudSyncApi.from(appContext, sessionStore) ?: return@launchAccountScopedWork
        try {
            requireCurrentAccountScope(work)
            val policy = api.getLedgerPolicy()
            requireCurrentAccountScope(work)
            // The policy's id is kept only if it is one of the active ledgers, otherwise null is
            // saved; for example, policy "b" with active ["a", "c"] stores null.
            val sanitizedLedgerId = policy.selectedEditableLedgerId?.takeIf { activeLedgerIds.contains(it) }
            preferences.setSelectedEditableLedgerId(userId, sanitizedLedgerId)
            requireCurrentAccountScope(work)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the job still stops.
            throw e
        } catch (e: Throwable) {
            // Failures other than cancellation are ignored.
        }
    }?.join()
}
