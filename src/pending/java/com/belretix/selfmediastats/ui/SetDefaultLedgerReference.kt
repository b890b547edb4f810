package com.belretix.selfmediastats.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Instances bound to the same view model compare equal, because equality uses the name, the
 * signature and the receiver.
 */
@Suppress("FunctionName")
private class SetDefaultLedgerReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setDefaultLedger", "setDefaultLedger(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p1: String) = (receiver as SelfMediaStatsViewModel).setDefaultLedger(p1)
}
