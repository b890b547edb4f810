/*
 * Lets a Compose effect dispose the feedback presentation coordinator when it leaves composition
 * or restarts.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.DisposableEffectResult

private class FeedbackPresentationDisposeResult(
    private val coordinator: AccountFeedbackPresentationCoordinator,
) : DisposableEffectResult {
    override fun dispose() {
        coordinator.dispose()
    }
}
