package com.belretix.selfmediastats.ui


@Suppress("FunctionName")
internal class TickMembershipRedemptionCountdownReference(private val receiver: Any) : () -> Unit {
    override fun invoke() = (receiver as SelfMediaStatsViewModel).tickMembershipRedemptionCountdown()
}
