/*
 * One timed shape phase that scales the selector along each axis.
 */
package com.belretix.selfmediastats.ui

data class AuthModeSelectorShapeStep(
    val durationMillis: Int,
    val scaleX: Float,
    val scaleY: Float,
)
