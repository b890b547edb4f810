/*
 * Wraps deferring account sync as a no-argument callback for UI.
 */
package com.belretix.selfmediastats.ui

internal class DeferAccountSyncAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.deferAccountSync()
    }
}
