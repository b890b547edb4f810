package com.belretix.selfmediastats.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * invoke always targets the view model given at construction, so a different target needs a new
 * instance.
 */
@Suppress("FunctionName")
private class SetCheckInReminderEnabledReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setCheckInReminderEnabled", "setCheckInReminderEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = (receiver as SelfMediaStatsViewModel).setCheckInReminderEnabled(p1)
}
