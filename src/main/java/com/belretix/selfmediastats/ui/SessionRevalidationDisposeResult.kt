/*
 * Ends a Compose effect by cancelling the session revalidation scheduler when the effect leaves
 * composition or restarts on a key change.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.DisposableEffectResult

import com.belretix.selfmediastats.account.SessionRevalidationScheduler

private class SessionRevalidationDisposeResult(
    private val sessionRevalidationScheduler: SessionRevalidationScheduler,
) : DisposableEffectResult {
    override fun dispose() {
        sessionRevalidationScheduler.cancel()
    }
}
