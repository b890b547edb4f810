/*
 * Wraps visibleLedgersForAccount as a callable, passing the session's userId, or null when there
 * is no session.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.Ledger

private class VisibleLedgersFilter {
    suspend operator fun invoke(ledgers: List<Ledger>, activeSession: UserSession?): List<Ledger> =
        visibleLedgersForAccount(ledgers, activeSession?.userId)
}
