/*
 * Adapts a String? collector to accept LedgerSessionState values, forwarding only each state's
 * current ledger id.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.flow.FlowCollector

internal class LedgerIdCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<LedgerSessionState> {
    override suspend fun emit(value: LedgerSessionState) {
        collector.emit(value.currentLedgerId)
    }
}
