/*
 * Serves as a DisposableEffect result: on dispose it turns on light status-bar appearance (dark
 * icons). With a null controller it does nothing.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class PersonalCenterStatusBarIconsDisposable(
    private val controller: WindowInsetsControllerCompat?,
) : DisposableEffectResult {
    override fun dispose() {
        controller?.isAppearanceLightStatusBars = true
    }
}
