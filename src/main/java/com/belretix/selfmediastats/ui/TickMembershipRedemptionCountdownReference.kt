/*
 * Wraps tickMembershipRedemptionCountdown as a no-argument callback.
 */
package com.belretix.selfmediastats.ui

internal class TickMembershipRedemptionCountdownReference(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    /**
     * Each invoke calls it exactly once.
     */
    override fun invoke() = viewModel.tickMembershipRedemptionCountdown()
}
