/*
 * Picks a ledger template card's look from whether it is selected. Size, corners and offsets are
 * fixed, while a selected card gets a two dp border and two upward glow layers.
 */
package com.belretix.selfmediastats.ui

object LedgerTemplateCardStyle {
    fun resolve(selected: Boolean): LedgerTemplateCardVisualSpec {
        return LedgerTemplateCardVisualSpec(
            minimumHeightDp = 172f,
            cornerRadiusDp = 24f,
            horizontalOffsetFraction = 1f,
            verticalOffsetFraction = 1f,
            borderWidthDp = if (selected) 2f else 1f,
            shadowLayers = if (selected) {
                // The second, fainter layer sits higher and shifts ten dp sideways.
                listOf(
                    LedgerTemplateGlowLayer(
                        alpha = 0.24f,
                        blurRadiusDp = 28f,
                        yOffsetDp = -2f,
                        horizontalOffsetDp = 0f,
                    ),
                    LedgerTemplateGlowLayer(
                        alpha = 0.1f,
                        blurRadiusDp = 20f,
                        yOffsetDp = -6f,
                        horizontalOffsetDp = 10f,
                    ),
                )
            } else {
                // An unselected card has no glow and only a one dp border.
                emptyList()
            },
        )
    }
}
