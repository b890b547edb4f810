/*
 * Ends a Compose effect by releasing the one-click login coordinator when the effect leaves
 * composition or restarts on a key change.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.DisposableEffectResult

import com.belretix.selfmediastats.account.OneClickLoginCoordinator

private class OneClickLoginDisposeResult(
    private val oneClickLoginCoordinator: OneClickLoginCoordinator,
) : DisposableEffectResult {
    override fun dispose() {
        oneClickLoginCoordinator.release()
    }
}
