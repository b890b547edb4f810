/*
 * Motion parameters whose keyframe list yields stretch, impact and settle times by index 1, index
 * 2 and the last entry.
 */
package com.belretix.selfmediastats.ui

data class AuthModeSelectorMotionSpec(
    val keyframeMillis: List<Int>,
    val overshootDp: Float,
    val stretchScaleX: Float,
    val stretchScaleY: Float,
    val impactScaleX: Float,
    val impactScaleY: Float,
    val shapeTransformsEnabled: Boolean,
) {
    val stretchMillis: Int
        get() = keyframeMillis.getOrElse(1) { 0 }

    val impactMillis: Int
        get() = keyframeMillis.getOrElse(2) { stretchMillis }

    /**
     * Throws NoSuchElementException if keyframeMillis is empty.
     */
    val settleMillis: Int
        get() = keyframeMillis.last()
}
