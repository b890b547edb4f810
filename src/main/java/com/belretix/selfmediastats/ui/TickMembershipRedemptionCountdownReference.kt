package com.belretix.selfmediastats.ui


@Suppress("FunctionName")
private class TickMembershipRedemptionCountdownReference(private val receiver: Any) : () -> Unit {
    override fun invoke() = (receiver as SelfMediaStatsViewModel).tickMembershipRedemptionCountdown()
}
