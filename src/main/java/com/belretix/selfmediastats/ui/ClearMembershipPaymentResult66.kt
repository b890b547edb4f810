/*
 * Packages the view model's payment-result clearing call as a reusable no-argument callback.
 */
package com.belretix.selfmediastats.ui

private class ClearMembershipPaymentResult66(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearMembershipPaymentResult()
    }
}
