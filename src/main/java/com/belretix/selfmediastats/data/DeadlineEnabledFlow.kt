/*
 * Wraps a ReminderSettings flow as a Flow<Boolean> of the deadline flag; collecting it collects
 * upstream via a fresh DeadlineEnabledCollector, without dropping repeated values.
 */
package com.belretix.selfmediastats.data

import com.belretix.selfmediastats.reminder.ReminderSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DeadlineEnabledFlow(
    private val upstream: Flow<ReminderSettings>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(DeadlineEnabledCollector(collector))
    }
}
