/*
 * Wraps the view model's payment-confirmation retry as a no-argument callback object.
 */
package com.belretix.selfmediastats.ui

private class RetryMembershipPaymentConfirmation67(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryMembershipPaymentConfirmation()
    }
}
