package com.belretix.selfmediastats.accountcloud

/**
 * The square of the source image, in image pixels, that the crop viewport shows.
 */
data class AvatarSourceRect(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
)
