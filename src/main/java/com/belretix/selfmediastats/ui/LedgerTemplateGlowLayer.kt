/*
 * One glow layer's opacity plus its blur, spread and vertical offset in dp.
 */
package com.belretix.selfmediastats.ui

data class LedgerTemplateGlowLayer(
    val alpha: Float,
    val blurRadiusDp: Float,
    val spreadDp: Float,
    val offsetYDp: Float,
)
