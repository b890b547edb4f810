/*
 * Maps each stored session state to its session, and emits null whenever that state carries the
 * invalidated flag.
 */
package com.belretix.selfmediastats.account

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveSessionFlow(
    private val upstream: Flow<PersistedSessionState>,
) : Flow<UserSession?> {
    override suspend fun collect(collector: FlowCollector<UserSession?>) {
        upstream.collect { persisted ->
            collector.emit(if (persisted.invalidated) null else persisted.session)
        }
    }
}
