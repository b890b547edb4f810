/*
 * Exposes the home task display mode as a Flow<HomeTaskDisplayMode>; each collect call collects
 * upstream through a new HomeTaskDisplayModeCollector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HomeTaskDisplayModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<HomeTaskDisplayMode> {
    override suspend fun collect(collector: FlowCollector<HomeTaskDisplayMode>) {
        upstream.collect(HomeTaskDisplayModeCollector(collector))
    }
}
