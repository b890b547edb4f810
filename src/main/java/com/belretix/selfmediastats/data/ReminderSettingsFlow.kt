/*
 * Exposes reminder settings as a Flow<ReminderSettings>; each collect call collects the upstream
 * Preferences flow through a new ReminderSettingsCollector, emitting once per snapshot.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.Preferences
import com.belretix.selfmediastats.reminder.ReminderSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReminderSettingsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<ReminderSettings> {
    override suspend fun collect(collector: FlowCollector<ReminderSettings>) {
        upstream.collect(ReminderSettingsCollector(collector))
    }
}
