/*
 * Maps a ledger session stream to its current ledger ids by wrapping each downstream collector in
 * LedgerIdCollector.
 */
package com.belretix.selfmediastats.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LedgerIdFlow(private val upstream: Flow<LedgerSessionState>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LedgerIdCollector(collector))
    }
}
