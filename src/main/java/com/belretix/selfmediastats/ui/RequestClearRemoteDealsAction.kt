/*
 * Wraps the view model's remote-deal clear request as a no-argument callback.
 */
package com.belretix.selfmediastats.ui

internal class RequestClearRemoteDealsAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.requestClearRemoteDeals()
    }
}
