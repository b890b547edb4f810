package com.belretix.selfmediastats.ui

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
private class SetDeadlineReminderLeadDaysReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setDeadlineReminderLeadDays", "setDeadlineReminderLeadDays(I)V", 0),
    (Int) -> Unit {
    /**
     * The Int is passed as is, and this wrapper does no range check on the lead days.
     */
    override fun invoke(p1: Int) = (receiver as SelfMediaStatsViewModel).setDeadlineReminderLeadDays(p1)
}
