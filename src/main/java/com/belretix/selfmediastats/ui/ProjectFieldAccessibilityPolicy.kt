/*
 * Gives selection fields a touch-target minimum height and a spoken label-and-value description.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.Dp

object ProjectFieldAccessibilityPolicy {
    val SelectionMinHeight: Dp = SmjAppSizes.touchTarget

    fun selectionDescription(label: String, value: String): String {
        // Uses a full-width colon, so "Amount" and "100" give "Amount：100".
        return "$label：$value"
    }
}
