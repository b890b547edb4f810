/*
 * Timings and offsets for a shake on agreement feedback; the shake is skipped when the motion
 * policy turns transforms off.
 */
package com.belretix.selfmediastats.ui

object AgreementFeedbackMotion {
    const val DangerVisibleMillis = 1_200L
    const val ShakeSegmentMillis = 60
    /**
     * The offsets swing left and right with shrinking reach and end at 0, so the shake settles
     * back in place.
     */
    val ShakeOffsetsDp = listOf(-6f, 6f, -4f, 4f, 0f)

    fun shakeOffsets(motion: AppMotionPolicy): List<Float> =
        if (motion.transformsEnabled) ShakeOffsetsDp else emptyList()
}
