/*
 * Projects each ReminderSettings value down to its deadlineEnabled flag and forwards that Boolean
 * to the wrapped downstream collector.
 */
package com.belretix.selfmediastats.data

import com.belretix.selfmediastats.reminder.ReminderSettings
import kotlinx.coroutines.flow.FlowCollector

internal class DeadlineEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<ReminderSettings> {
    override suspend fun emit(value: ReminderSettings) {
        downstream.emit(value.deadlineEnabled)
    }
}
