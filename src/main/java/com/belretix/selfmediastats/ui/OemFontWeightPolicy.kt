/*
 * Adjusts a requested font weight for the device maker. Any maker or weight not matched here is
 * returned as it was requested.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.text.font.FontWeight
import java.util.Locale

object OemFontWeightPolicy {
    /** 按厂商调整请求的字重：OPPO 整体上调一档，华为仅上调 SemiBold。 */
    fun map(manufacturer: String, requested: FontWeight): FontWeight {
        // Trimming and lowercasing make the match case-insensitive, so " Huawei" becomes "huawei"
        // and its SemiBold maps to Bold.
        val oem = manufacturer.trim().lowercase(Locale.ROOT)
        return when {
            oem == "oppo" && requested == FontWeight.Medium -> FontWeight.SemiBold
            oem == "oppo" && requested == FontWeight.SemiBold -> FontWeight.Bold
            // On OPPO, Bold and ExtraBold both become Black, so those two weights look the same
            // there.
            oem == "oppo" && (requested == FontWeight.Bold || requested == FontWeight.ExtraBold) -> FontWeight.Black
            oem == "huawei" && requested == FontWeight.SemiBold -> FontWeight.Bold
            else -> requested
        }
    }
}
