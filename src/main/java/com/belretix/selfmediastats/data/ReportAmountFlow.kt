/*
 * Exposes the report amount choice as a Flow<ReportAmountPreference>; each collect call collects
 * upstream through a new ReportAmountCollector.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReportAmountFlow(
    private val upstream: Flow<Preferences>,
) : Flow<ReportAmountPreference> {
    override suspend fun collect(collector: FlowCollector<ReportAmountPreference>) {
        upstream.collect(ReportAmountCollector(collector))
    }
}
