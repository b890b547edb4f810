package com.belretix.selfmediastats.ui

import java.time.LocalTime
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
private class SetCheckInReminderTimeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setCheckInReminderTime", "setCheckInReminderTime(Ljava/time/LocalTime;)V", 0),
    (LocalTime) -> Unit {
    /**
     * Kotlin callers cannot pass null here, because the parameter is a non-null LocalTime.
     */
    override fun invoke(p1: LocalTime) = (receiver as SelfMediaStatsViewModel).setCheckInReminderTime(p1)
}
