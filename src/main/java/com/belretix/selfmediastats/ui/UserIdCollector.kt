/*
 * Forwards only each session's user id to the wrapped collector, and emits null when the session
 * itself is null.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import kotlinx.coroutines.flow.FlowCollector

internal class UserIdCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<UserSession?> {
    override suspend fun emit(value: UserSession?) {
        collector.emit(value?.userId)
    }
}
