/*
 * Resolves each maker-adjusted weight once, when the object is first used, by passing the
 * manufacturer through OemFontWeightPolicy.
 */
package com.belretix.selfmediastats.ui

import android.os.Build
import androidx.compose.ui.text.font.FontWeight

object OemFontWeights {
    /**
     * This must stay declared above the weights, since they are set up in order. A failed or null
     * read yields a name that matches no maker.
     */
    private val manufacturer = runCatching { Build.MANUFACTURER }.getOrNull().orEmpty()

    val medium: FontWeight = OemFontWeightPolicy.map(manufacturer, FontWeight.Medium)
    val semiBold: FontWeight = OemFontWeightPolicy.map(manufacturer, FontWeight.SemiBold)
    val bold: FontWeight = OemFontWeightPolicy.map(manufacturer, FontWeight.Bold)
    val black: FontWeight = OemFontWeightPolicy.map(manufacturer, FontWeight.Black)
}
