/*
 * Wraps the view model's subscription cancel call as a no-argument callback object.
 */
package com.belretix.selfmediastats.ui

private class CancelMembershipSubscription68(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelMembershipSubscription()
    }
}
