/*
 * Groups reminder settings and task display mode into one immutable home-preferences value.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.HomeTaskDisplayMode
import com.belretix.selfmediastats.reminder.ReminderSettings

internal data class HomePreferenceState(
    val reminderSettings: ReminderSettings,
    val taskDisplayMode: HomeTaskDisplayMode,
)
