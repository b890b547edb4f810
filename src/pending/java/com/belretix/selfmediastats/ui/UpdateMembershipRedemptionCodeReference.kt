package com.belretix.selfmediastats.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the descriptor must match updateMembershipRedemptionCode(String), the method invoke
 * forwards to.
 */
@Suppress("FunctionName")
private class UpdateMembershipRedemptionCodeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "updateMembershipRedemptionCode", "updateMembershipRedemptionCode(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    /**
     * The receiver is typed Any, so a wrong receiver fails here with ClassCastException, not at
     * construction.
     */
    override fun invoke(p1: String) = (receiver as SelfMediaStatsViewModel).updateMembershipRedemptionCode(p1)
}
