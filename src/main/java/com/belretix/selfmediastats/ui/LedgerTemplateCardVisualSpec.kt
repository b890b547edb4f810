/*
 * Holds a ledger template card's height, corners, fill and border settings and its glow layers.
 */
package com.belretix.selfmediastats.ui

data class LedgerTemplateCardVisualSpec(
    val heightDp: Float,
    val cornerRadiusDp: Float,
    val fillAlpha: Float,
    val borderAlpha: Float,
    val borderWidthDp: Float,
    val glowLayers: List<LedgerTemplateGlowLayer>,
)
