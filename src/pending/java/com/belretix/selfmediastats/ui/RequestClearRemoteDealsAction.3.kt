/*
 * Exposes viewModel.requestClearRemoteDeals as a no-argument callback for callers that expect ()
 * -> Unit.
 */
package com.belretix.selfmediastats.ui

internal class RequestClearRemoteDealsAction(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.requestClearRemoteDeals()
    }
}
