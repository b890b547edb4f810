/*
 * Reduces the session, ledger list and ledger limit to a triple of user id, ledger ids and limit,
 * so later steps compare plain values.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.Ledger

internal class SessionLedgerIdsCombiner : suspend (UserSession?, List<Ledger>, Int) -> Triple<String?, List<String>, Int> {
    override suspend fun invoke(
        session: UserSession?,
        ledgers: List<Ledger>,
        ledgerLimit: Int
    ) = Triple(session?.userId, ledgers.map { ledger -> ledger.id }, ledgerLimit)
}
