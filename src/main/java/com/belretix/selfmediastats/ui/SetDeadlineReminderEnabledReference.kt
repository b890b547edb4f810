/*
 * Forwards a Boolean to setDeadlineReminderEnabled on the view model.
 */
package com.belretix.selfmediastats.ui


@Suppress("FunctionName")
private class SetDeadlineReminderEnabledReference(private val receiver: Any) : (Boolean) -> Unit {
    /**
     * Cast runs per call; wrong receivers fail here.
     */
    override fun invoke(p1: Boolean) = (receiver as SelfMediaStatsViewModel).setDeadlineReminderEnabled(p1)
}
