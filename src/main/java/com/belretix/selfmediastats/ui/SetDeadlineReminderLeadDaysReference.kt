/*
 * Passes an Int straight to setDeadlineReminderLeadDays, unchecked here.
 */
package com.belretix.selfmediastats.ui


@Suppress("FunctionName")
private class SetDeadlineReminderLeadDaysReference(private val receiver: Any) : (Int) -> Unit {
    /**
     * Receiver cast happens at each call.
     */
    override fun invoke(p1: Int) = (receiver as SelfMediaStatsViewModel).setDeadlineReminderLeadDays(p1)
}
