/*
 * Groups the app's animation durations in milliseconds with a flag that turns transform animations
 * on or off.
 */
package com.belretix.selfmediastats.ui

data class AppMotionPolicy(
    val enterMillis: Int,
    val exitMillis: Int,
    val stateMillis: Int,
    val quickExitMillis: Int,
    val smallMillis: Int,
    val staggerMillis: Int,
    val transformsEnabled: Boolean,
)
