package com.belretix.selfmediastats.ui

object SmjAppSurfacePolicy {
    /**
     * No platform form: content tonal elevation and no shadow.
     */
    val Ordinary = SmjSurfaceVisualPolicy(
        usePlatformForm = false,
        fallbackTonalElevation = SmjAppElevations.contentSurface,
        fallbackShadowElevation = null
    )
}
