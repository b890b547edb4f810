/*
 * Holds the corner radii of the number-auth sheet and works out its dialog height from the screen
 * height.
 */
package com.belretix.selfmediastats.account

import kotlin.math.roundToInt

internal object SmjNumberAuthUi {
    const val SheetRadiusDp = 32
    const val ControlRadiusDp = 26

    private const val MinimumDialogHeightDp = 320
    private const val StandardDialogHeightDp = 344
    private const val CompactReferenceScreenHeightDp = 780
    private const val CompactDialogHeightDp = 334

    fun dialogHeightDp(screenHeightDp: Int): Int {
        if (screenHeightDp <= 0) return StandardDialogHeightDp
        // Scales 334 dp per 780 dp of screen, then clamps the result: 800 gives 342.56, rounded to
        // 343; 700 gives 300, raised to 320.
        val proportional = (screenHeightDp * CompactDialogHeightDp.toFloat() /
            CompactReferenceScreenHeightDp).roundToInt()
        return proportional.coerceIn(MinimumDialogHeightDp, StandardDialogHeightDp)
    }
}
