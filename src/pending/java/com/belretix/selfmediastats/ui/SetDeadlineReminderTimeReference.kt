package com.belretix.selfmediastats.ui

import java.time.LocalTime
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * "Ljava/time/LocalTime;" in the descriptor must stay in step with the parameter of
 * setDeadlineReminderTime.
 */
@Suppress("FunctionName")
private class SetDeadlineReminderTimeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setDeadlineReminderTime", "setDeadlineReminderTime(Ljava/time/LocalTime;)V", 0),
    (LocalTime) -> Unit {
    override fun invoke(p1: LocalTime) = (receiver as SelfMediaStatsViewModel).setDeadlineReminderTime(p1)
}
