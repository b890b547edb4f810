/*
 * Forwards a Boolean to the view model's check-in reminder toggle.
 */
package com.belretix.selfmediastats.ui


@Suppress("FunctionName")
private class SetCheckInReminderEnabledReference(private val receiver: Any) : (Boolean) -> Unit {
    /**
     * Receiver is cast on every call, not at construction.
     */
    override fun invoke(p1: Boolean) = (receiver as SelfMediaStatsViewModel).setCheckInReminderEnabled(p1)
}
