/*
 * Forwards each message id passed to invoke straight to the view model's markPlatformMessageRead.
 */
package com.belretix.selfmediastats.ui

private class MarkPlatformMessageReadAction(
    private val viewModel: SelfMediaStatsViewModel,
) : (String) -> Unit {
    override fun invoke(messageId: String) = viewModel.markPlatformMessageRead(messageId)
}
