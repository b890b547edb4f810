/*
 * Bundles the centre progress, scale, alpha and blur radius in dp used to draw one wheel slot.
 */
package com.belretix.selfmediastats.ui

data class StatisticsPeriodWheelSlotVisuals(
    val centerProgress: Float,
    val scale: Float,
    val alpha: Float,
    val blurDp: Float
)
