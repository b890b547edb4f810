/*
 * Pairs a bottom-navigation scroll command with its target offset in pixels.
 */
package com.belretix.selfmediastats.ui

internal data class BottomNavScrollDecision(
    val command: BottomNavScrollCommand,
    val targetOffsetPx: Float,
)
