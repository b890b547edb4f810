/*
 * Exposes the view model's membership-center refresh as a no-argument callback object.
 */
package com.belretix.selfmediastats.ui

private class RefreshMembershipCenter58(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshMembershipCenter()
    }
}
