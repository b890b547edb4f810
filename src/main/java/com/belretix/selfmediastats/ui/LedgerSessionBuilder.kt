/*
 * Builds the ledger session state by handing everything to LedgerStateReducer.reduce. Before the
 * call, it unpacks the policy resolution into its resolved value and its default ledger id.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Ledger

internal class LedgerSessionBuilder {
    operator fun invoke(
        ledgers: List<Ledger>,
        selectedId: String?,
        revision: Int,
        selectedEditableId: String?,
        resolution: LedgerPolicyResolution,
    ): LedgerSessionState = LedgerStateReducer.reduce(
        ledgers,
        selectedId,
        revision,
        selectedEditableId,
        resolution.resolved,
        resolution.defaultLedgerId,
    )
}
