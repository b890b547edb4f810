package com.belretix.selfmediastats.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * "(Z)V" is the JVM descriptor for one boolean parameter returning void, and it must keep matching
 * the target.
 */
@Suppress("FunctionName")
private class SetSyncFailureReminderEnabledReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setSyncFailureReminderEnabled", "setSyncFailureReminderEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = (receiver as SelfMediaStatsViewModel).setSyncFailureReminderEnabled(p1)
}
