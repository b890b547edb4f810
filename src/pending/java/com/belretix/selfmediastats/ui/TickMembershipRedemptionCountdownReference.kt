package com.belretix.selfmediastats.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches the empty parameter list in "()V" and the () -> Unit type.
 */
@Suppress("FunctionName")
private class TickMembershipRedemptionCountdownReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, SelfMediaStatsViewModel::class.java, "tickMembershipRedemptionCountdown", "tickMembershipRedemptionCountdown()V", 0),
    () -> Unit {
    override fun invoke() = (receiver as SelfMediaStatsViewModel).tickMembershipRedemptionCountdown()
}
