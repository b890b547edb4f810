/*
 * Exposes the view model's claimNewUserPro call as a no-argument callback, visible module-wide.
 */
package com.belretix.selfmediastats.ui

internal class ClaimNewUserPro63(
    private val viewModel: SelfMediaStatsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.claimNewUserPro()
    }
}
