package com.belretix.selfmediastats.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The final 0 is the flags value, which equality compares along with the name and the signature.
 */
@Suppress("FunctionName")
private class SetDeadlineReminderEnabledReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setDeadlineReminderEnabled", "setDeadlineReminderEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = (receiver as SelfMediaStatsViewModel).setDeadlineReminderEnabled(p1)
}
