/*
 * Timing and offset constants for the auth sheet's entry animation.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object AuthSheetMotion {
    const val ScrimEnterMillis = 200
    const val SheetEnterMillis = 280
    val SheetStartOffset: Dp = 24.dp

    /**
     * Returns 0 when transforms are off; otherwise, for example, 800 plus 24 gives 824 px.
     */
    fun startOffsetPx(
        motion: AppMotionPolicy,
        fullHeight: Int,
        extraOffset: Int,
    ): Int = if (motion.transformsEnabled) fullHeight + extraOffset else 0
}
