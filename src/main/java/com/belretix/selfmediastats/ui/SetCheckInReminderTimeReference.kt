/*
 * Adapts a LocalTime callback to setCheckInReminderTime on the view model.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalTime

@Suppress("FunctionName")
private class SetCheckInReminderTimeReference(private val receiver: Any) : (LocalTime) -> Unit {
    /**
     * A receiver of another type throws ClassCastException here.
     */
    override fun invoke(p1: LocalTime) = (receiver as SelfMediaStatsViewModel).setCheckInReminderTime(p1)
}
