/*
 * Wraps the view model's remote-only account sync choice as a no-argument UI callback.
 */
package com.belretix.selfmediastats.ui

internal class ChooseRemoteOnlyAccountSyncAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.chooseRemoteOnlyAccountSync()
    }
}
