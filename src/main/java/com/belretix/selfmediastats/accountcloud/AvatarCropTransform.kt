/*
 * Holds a crop scale plus pixel offsets from the centered position.
 */
package com.belretix.selfmediastats.accountcloud

data class AvatarCropTransform(
    val scale: Float,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f,
)
