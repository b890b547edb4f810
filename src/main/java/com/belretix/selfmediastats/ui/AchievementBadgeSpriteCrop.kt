/*
 * Crop area for a badge sprite: an x, y origin and one size value.
 */
package com.belretix.selfmediastats.ui

data class AchievementBadgeSpriteCrop(
    val x: Int,
    val y: Int,
    val size: Int,
)
