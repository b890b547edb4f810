/*
 * Adapts a LocalTime callback to the view model's deadline reminder time setter.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalTime

@Suppress("FunctionName")
private class SetDeadlineReminderTimeReference(private val receiver: Any) : (LocalTime) -> Unit {
    /**
     * Cast happens per call, so failures surface here.
     */
    override fun invoke(p1: LocalTime) = (receiver as SelfMediaStatsViewModel).setDeadlineReminderTime(p1)
}
