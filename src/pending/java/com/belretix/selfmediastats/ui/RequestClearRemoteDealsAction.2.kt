/*
 * Turns requestClearRemoteDeals into a plain () -> Unit callback that takes no arguments and
 * returns no result.
 */
package com.belretix.selfmediastats.ui

private class RequestClearRemoteDealsAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.requestClearRemoteDeals()
    }
}
