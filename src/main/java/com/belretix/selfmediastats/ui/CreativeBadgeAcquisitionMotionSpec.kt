/*
 * Holds the scales, entry duration and transform flag for the badge acquisition animation.
 */
package com.belretix.selfmediastats.ui

internal data class CreativeBadgeAcquisitionMotionSpec(
    val initialScale: Float,
    val overshootScale: Float,
    val enterMillis: Int,
    val transformsEnabled: Boolean,
)
