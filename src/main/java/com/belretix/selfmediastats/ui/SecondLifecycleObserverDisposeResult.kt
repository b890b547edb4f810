/*
 * Ends a Compose effect by removing its observer from the owner's lifecycle, so the observer gets
 * no events after leaving composition or a key change.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class SecondLifecycleObserverDisposeResult(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
