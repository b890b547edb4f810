/*
 * Wraps confirming remote-only account sync as a no-argument callback for UI handlers.
 */
package com.belretix.selfmediastats.ui

internal class ConfirmRemoteOnlyAccountSyncAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmRemoteOnlyAccountSync()
    }
}
