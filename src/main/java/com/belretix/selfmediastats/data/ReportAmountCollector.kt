/*
 * Resolves the report amount preference from each Preferences snapshot and emits it downstream.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ReportAmountCollector(
    private val downstream: FlowCollector<ReportAmountPreference>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences = value
        // Lookup order: the report key wins over the legacy home key, and with neither set
        // Actual's storage value is decoded, so fromStorage always gets a non-null string.
        downstream.emit(
            ReportAmountPreference.fromStorage(
                preferences[LocalAppPreferences.REPORT_AMOUNT_PREFERENCE]
                    // Fall back to the legacy home key so existing installs keep their amount choice.
                    ?: preferences[LocalAppPreferences.LEGACY_HOME_AMOUNT_PREFERENCE]
                    ?: ReportAmountPreference.Actual.storageValue,
            ),
        )
    }
}
