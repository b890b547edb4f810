/*
 * Wraps closing the account sync dialogs as a no-argument UI callback.
 */
package com.belretix.selfmediastats.ui

internal class DismissAccountSyncDialogsAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissAccountSyncDialogs()
    }
}
