/*
 * Maps each upstream preferences snapshot to the deferral date text stored under
 * newUserProDeferredDateKey for one user, or to null when that user has none.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class NewUserProDeferredDateFlow(
    private val upstream: Flow<Preferences>,
    private val userId: String,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { preferences ->
            collector.emit(
                preferences[
                    LocalAppPreferences.newUserProDeferredDateKey(userId)
                ]
            )
        }
    }
}
