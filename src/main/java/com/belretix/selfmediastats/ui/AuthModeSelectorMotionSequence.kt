/*
 * Timed move, settle and overshoot, plus ordered shape scaling steps.
 */
package com.belretix.selfmediastats.ui

data class AuthModeSelectorMotionSequence(
    val moveToImpactMillis: Int,
    val settleMillis: Int,
    val overshootDp: Float,
    val shapeSteps: List<AuthModeSelectorShapeStep>,
)
