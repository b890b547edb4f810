/*
 * Adapts the view model's order creation into a one-argument callback, so a caller supplies the
 * chosen PaymentProviderId at call time.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.PaymentProviderId

private class CreateMembershipOrder64(
    private val viewModel: SelfMediaStatsViewModel
) : (PaymentProviderId) -> Unit {
    override fun invoke(providerId: PaymentProviderId) {
        viewModel.createMembershipOrder(providerId)
    }
}
