/*
 * Wraps the view model's merge choice for account sync as a no-argument UI callback.
 */
package com.belretix.selfmediastats.ui

internal class ChooseMergeAccountSyncAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.chooseMergeAccountSync()
    }
}
