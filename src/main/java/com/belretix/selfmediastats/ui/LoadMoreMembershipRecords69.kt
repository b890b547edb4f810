/*
 * Wraps the view model's paging call for membership records as a no-argument callback.
 */
package com.belretix.selfmediastats.ui

private class LoadMoreMembershipRecords69(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreMembershipRecords()
    }
}
