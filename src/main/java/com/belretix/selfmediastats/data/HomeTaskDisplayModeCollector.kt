/*
 * Decodes the stored home task display mode from each Preferences snapshot and passes the
 * resulting HomeTaskDisplayMode downstream.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HomeTaskDisplayModeCollector(
    private val downstream: FlowCollector<HomeTaskDisplayMode>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences = value
        // The raw value is null when the key is unset, and fromStorage receives it unchanged.
        downstream.emit(HomeTaskDisplayMode.fromStorage(preferences[LocalAppPreferences.HOME_TASK_DISPLAY_MODE]))
    }
}
