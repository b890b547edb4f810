/*
 * Unregisters an AppMotionPolicyObserver as the result of a Compose DisposableEffect, so leaving
 * composition stops its callbacks.
 */
package com.belretix.selfmediastats.ui

import android.content.ContentResolver
import androidx.compose.runtime.DisposableEffectResult

class AppMotionPolicyObserverDisposable(
    private val resolver: ContentResolver,
    private val observer: AppMotionPolicyObserver,
) : DisposableEffectResult {
    override fun dispose() {
        resolver.unregisterContentObserver(observer)
    }
}
