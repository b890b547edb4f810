/*
 * Turns the view model's membership-message clearing into a no-argument callback object.
 */
package com.belretix.selfmediastats.ui

private class ClearMembershipMessage70(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearMembershipMessage()
    }
}
