/*
 * Fits an image into a square viewport so that every clamped transform keeps the image covering
 * the whole viewport, then maps that transform back to a square of source pixels. clamp holds the
 * core rule: panBy and zoomAround build a candidate transform and pass it through clamp, and
 * sourceRect clamps before converting. No state is kept, so every call takes the image and
 * viewport sizes again.
 */
package com.belretix.selfmediastats.accountcloud

/**
 * Pure viewport-space geometry for center-weighted square avatar cropping. Offsets are the image
 * translation from the centered position, measured in the same pixels as [viewportSize].
 */
object AvatarCropGeometry {
    const val MAX_ZOOM_MULTIPLIER = 4f

    fun minimumScale(imageWidth: Int, imageHeight: Int, viewportSize: Int): Float {
        // Non-positive sizes throw here, which keeps the image-size divisions below from dividing
        // by zero.
        requireValidDimensions(imageWidth, imageHeight, viewportSize)
        // The larger ratio makes the shorter image side fill the viewport; a 400x200 image in a
        // 100 viewport gives max(0.25, 0.5) = 0.5, so it shows at 200x100.
        return maxOf(
            viewportSize.toFloat() / imageWidth.toFloat(),
            viewportSize.toFloat() / imageHeight.toFloat(),
        )
    }

    fun clamp(
        imageWidth: Int,
        imageHeight: Int,
        viewportSize: Int,
        scale: Float,
        offsetX: Float,
        offsetY: Float,
    ): AvatarCropTransform {
        val minimum = minimumScale(imageWidth, imageHeight, viewportSize)
        // Zoom may range from just covering the viewport up to four times that scale.
        val clampedScale = scale.coerceIn(minimum, minimum * MAX_ZOOM_MULTIPLIER)
        // Half the overflow on each axis is how far the image can shift before an edge enters the
        // viewport; at scale 0.5 the 200-px width overflows by 100, so offsetX stays within ±50,
        // while the 100-px height allows no vertical shift.
        val maxX = ((imageWidth * clampedScale - viewportSize) / 2f).coerceAtLeast(0f)
        val maxY = ((imageHeight * clampedScale - viewportSize) / 2f).coerceAtLeast(0f)
        return AvatarCropTransform(
            scale = clampedScale,
            offsetX = offsetX.coerceIn(-maxX, maxX),
            offsetY = offsetY.coerceIn(-maxY, maxY),
        )
    }

    fun panBy(
        imageWidth: Int,
        imageHeight: Int,
        viewportSize: Int,
        current: AvatarCropTransform,
        deltaX: Float,
        deltaY: Float,
    ): AvatarCropTransform = clamp(
        imageWidth = imageWidth,
        imageHeight = imageHeight,
        viewportSize = viewportSize,
        scale = current.scale,
        offsetX = current.offsetX + deltaX,
        offsetY = current.offsetY + deltaY,
    )

    fun zoomAround(
        imageWidth: Int,
        imageHeight: Int,
        viewportSize: Int,
        current: AvatarCropTransform,
        zoomFactor: Float,
        focalX: Float,
        focalY: Float,
    ): AvatarCropTransform {
        require(zoomFactor > 0f && zoomFactor.isFinite()) { "zoomFactor must be positive" }
        // Clamping first bases the focal mapping on the transform actually shown, not on an
        // out-of-range input.
        val safeCurrent = clamp(
            imageWidth = imageWidth,
            imageHeight = imageHeight,
            viewportSize = viewportSize,
            scale = current.scale,
            offsetX = current.offsetX,
            offsetY = current.offsetY,
        )
        val minimum = minimumScale(imageWidth, imageHeight, viewportSize)
        val nextScale = (safeCurrent.scale * zoomFactor)
            .coerceIn(minimum, minimum * MAX_ZOOM_MULTIPLIER)
        val currentLeft = (viewportSize - safeCurrent.scale * imageWidth) / 2f + safeCurrent.offsetX
        val currentTop = (viewportSize - safeCurrent.scale * imageHeight) / 2f + safeCurrent.offsetY
        // The focal point is converted to source-image pixels so the same image point can be
        // placed back under it at the new scale.
        val sourceX = (focalX - currentLeft) / safeCurrent.scale
        val sourceY = (focalY - currentTop) / safeCurrent.scale
        val nextLeft = focalX - sourceX * nextScale
        val nextTop = focalY - sourceY * nextScale
        // The new edge is turned back into an offset from the centered position and clamped, so
        // near the image edges the focal point can drift.
        return clamp(
            imageWidth = imageWidth,
            imageHeight = imageHeight,
            viewportSize = viewportSize,
            scale = nextScale,
            offsetX = nextLeft - (viewportSize - imageWidth * nextScale) / 2f,
            offsetY = nextTop - (viewportSize - imageHeight * nextScale) / 2f,
        )
    }

    fun sourceRect(
        imageWidth: Int,
        imageHeight: Int,
        viewportSize: Int,
        transform: AvatarCropTransform,
    ): AvatarSourceRect {
        val safe = clamp(
            imageWidth = imageWidth,
            imageHeight = imageHeight,
            viewportSize = viewportSize,
            scale = transform.scale,
            offsetX = transform.offsetX,
            offsetY = transform.offsetY,
        )
        val sourceSize = viewportSize.toFloat() / safe.scale
        // Overflow on the left minus the offset, converted to source pixels; for the 200x100
        // example with zero offset, left = 50 / 0.5 = 100 and the width is 100 / 0.5 = 200.
        val left = ((imageWidth * safe.scale - viewportSize) / 2f - safe.offsetX) / safe.scale
        val top = ((imageHeight * safe.scale - viewportSize) / 2f - safe.offsetY) / safe.scale
        // Coercion keeps the rectangle within the image bounds.
        return AvatarSourceRect(
            left = left.coerceIn(0f, imageWidth - sourceSize),
            top = top.coerceIn(0f, imageHeight - sourceSize),
            width = sourceSize,
            height = sourceSize,
        )
    }

    private fun requireValidDimensions(imageWidth: Int, imageHeight: Int, viewportSize: Int) {
        require(imageWidth > 0) { "imageWidth must be positive" }
        require(imageHeight > 0) { "imageHeight must be positive" }
        require(viewportSize > 0) { "viewportSize must be positive" }
    }
}
