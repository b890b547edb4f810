/*
 * Builds the auth mode selector's motion: a spec picks keyframes and scales depending on whether
 * transforms are on. The sequence function turns that spec into move, settle and shape steps, with
 * the overshoot signed by direction. The anchor correction gives the width offset caused by
 * horizontal scaling.
 */
package com.belretix.selfmediastats.ui

fun confirmedAuthModeSelectorMotionSpec(transformsEnabled: Boolean): AuthModeSelectorMotionSpec =
    if (transformsEnabled) {
        // Keyframes 0, 80, 220, 340 give stretch 80, impact 220 and settle 340 ms.
        AuthModeSelectorMotionSpec(
            keyframeMillis = listOf(0, 80, 220, 340),
            overshootDp = 4f,
            stretchScaleX = 1.08f,
            stretchScaleY = 0.98f,
            impactScaleX = 0.94f,
            impactScaleY = 1.04f,
            shapeTransformsEnabled = true,
        )
    } else {
        // With only two keyframes, impactMillis falls back to stretchMillis and settleMillis is
        // 120.
        AuthModeSelectorMotionSpec(
            keyframeMillis = listOf(0, 120),
            overshootDp = 0f,
            stretchScaleX = 1f,
            stretchScaleY = 1f,
            impactScaleX = 1f,
            impactScaleY = 1f,
            shapeTransformsEnabled = false,
        )
    }

fun confirmedAuthModeSelectorMotionSequence(
    transformsEnabled: Boolean,
    direction: Float,
): AuthModeSelectorMotionSequence {
    val spec = confirmedAuthModeSelectorMotionSpec(transformsEnabled)
    if (!spec.shapeTransformsEnabled) {
        // Without shape transforms, the whole 120 ms is one plain move at scale 1, with no
        // overshoot and no settle phase.
        return AuthModeSelectorMotionSequence(
            moveToImpactMillis = spec.settleMillis,
            settleMillis = 0,
            overshootDp = 0f,
            shapeSteps = listOf(
                AuthModeSelectorShapeStep(
                    durationMillis = spec.settleMillis,
                    scaleX = 1f,
                    scaleY = 1f,
                ),
            ),
        )
    }

    // A zero direction gives zero overshoot.
    val sign = when {
        direction > 0f -> 1f
        direction < 0f -> -1f
        else -> 0f
    }
    // With transforms on, this gives move 220, settle 120 and shape steps of 80, 140 and 120 ms.
    return AuthModeSelectorMotionSequence(
        moveToImpactMillis = spec.impactMillis,
        settleMillis = spec.settleMillis - spec.impactMillis,
        overshootDp = spec.overshootDp * sign,
        shapeSteps = listOf(
            AuthModeSelectorShapeStep(
                durationMillis = spec.stretchMillis,
                scaleX = spec.stretchScaleX,
                scaleY = spec.stretchScaleY,
            ),
            AuthModeSelectorShapeStep(
                durationMillis = spec.impactMillis - spec.stretchMillis,
                scaleX = spec.impactScaleX,
                scaleY = spec.impactScaleY,
            ),
            AuthModeSelectorShapeStep(
                durationMillis = spec.settleMillis - spec.impactMillis,
                scaleX = 1f,
                scaleY = 1f,
            ),
        ),
    )
}

fun confirmedAuthModeSelectorAnchorCorrectionDp(
    direction: Float,
    baseWidthDp: Float,
    scaleX: Float,
): Float =
    when {
        // A positive direction with shrinking, for example base 100 at scaleX 0.94, gives 6 dp.
        direction > 0f && scaleX < 1f -> baseWidthDp - baseWidthDp * scaleX
        // A negative direction with stretching, for example base 100 at 1.08, gives -8 dp; every
        // other case returns 0.
        direction < 0f && scaleX > 1f -> baseWidthDp - baseWidthDp * scaleX
        else -> 0f
    }
