/*
 * Turns a nullable session stream into a user id stream by collecting upstream through
 * UserIdCollector, so repeated ids pass through unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserIdFlow(private val upstream: Flow<UserSession?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UserIdCollector(collector))
    }
}
