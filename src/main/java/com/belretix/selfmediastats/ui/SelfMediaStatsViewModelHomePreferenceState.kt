/*
 * Bundles reminder settings with the home task display mode into one home preference state.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.HomeTaskDisplayMode
import com.belretix.selfmediastats.reminder.ReminderSettings

/**
 * The receiver is stored as reminderSettings as is.
 */
internal fun ReminderSettings.toHomePreferenceState(taskDisplayMode: HomeTaskDisplayMode): HomePreferenceState {
    return HomePreferenceState(
        reminderSettings = this,
        taskDisplayMode = taskDisplayMode,
    )
}
