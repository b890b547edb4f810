/*
 * Wraps refreshPlatformMessages as a no-argument callback; each invoke makes one call.
 */
package com.belretix.selfmediastats.ui

private class RefreshPlatformMessagesAction(
    private val viewModel: SelfMediaStatsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refreshPlatformMessages()
}
