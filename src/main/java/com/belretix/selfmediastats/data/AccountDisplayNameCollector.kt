/*
 * Turns each Preferences snapshot into the account display name string for a downstream collector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AccountDisplayNameCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences = value
        // A missing key emits an empty string, never null.
        downstream.emit(preferences[LocalAppPreferences.ACCOUNT_DISPLAY_NAME].orEmpty())
    }
}
