/*
 * Wraps the view model's request to clear remote deals as a no-argument callback.
 */
package com.belretix.selfmediastats.ui

internal class RequestClearRemoteDealsAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.requestClearRemoteDeals()
    }
}
