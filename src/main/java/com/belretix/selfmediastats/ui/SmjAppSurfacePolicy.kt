package com.belretix.selfmediastats.ui

internal object SmjAppSurfacePolicy {
    /**
     * No border: content elevation and no shadow.
     */
    val ordinary = SmjSurfaceVisualPolicy(
        hasBorder = false,
        elevation = SmjAppElevations.contentSurface,
    )
}
