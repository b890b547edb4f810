/*
 * Keeps fourteen values, including a ReminderSettings, a NotificationPermissionController and a
 * SelfMediaUiState, and passes them with the LazyListScope to reminderSettingsItems, returning its
 * result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.belretix.selfmediastats.reminder.ReminderSettings

// Captured arguments of a lazy list content lambda, forwarded to its body.
class SelfMediaStatsAppLambda249(
    val stats: () -> Unit,
    val calendar: () -> Unit,
    val stats2: () -> Unit,
    val calendar2: Boolean,
    val stats3: ReminderSettings,
    val calendar3: () -> Unit,
    val stats4: Boolean,
    val calendar4: () -> Unit,
    val stats5: Boolean,
    val notificationPermissionController: NotificationPermissionController,
    val calendar5: (Boolean) -> Unit,
    val calendar6: SelfMediaUiState,
    val calendar7: (com.belretix.selfmediastats.reminder.ReminderChoice) -> Unit,
    val calendar8: () -> Unit,
) : Function1<LazyListScope?, Any?> {
    /**
     * Six () -> Unit callbacks and three Booleans are told apart only by position, so this
     * argument order must stay in step with reminderSettingsItems.
     */
    override operator fun invoke(p1: LazyListScope?): Any? =
        reminderSettingsItems(stats,calendar,stats2,calendar2,stats3,calendar3,stats4,calendar4,stats5,notificationPermissionController,calendar5,calendar6,calendar7,calendar8,p1)
}
