/*
 * Forwards each String to updateMembershipRedemptionCode on the view model.
 */
package com.belretix.selfmediastats.ui


@Suppress("FunctionName")
private class UpdateMembershipRedemptionCodeReference(private val receiver: Any) : (String) -> Unit {
    /**
     * A non-view-model receiver throws ClassCastException here.
     */
    override fun invoke(p1: String) = (receiver as SelfMediaStatsViewModel).updateMembershipRedemptionCode(p1)
}
