package com.belretix.selfmediastats.ui

import android.graphics.Bitmap
import com.belretix.selfmediastats.accountcloud.AvatarCropTransform

/** Passes the incoming float value, along with the captured crop state, to the screen's lambda body. */
class AvatarCropScreenKtExternalSyntheticLambda1(
    private val enabled: Boolean,
    private val onChange: (Any?) -> Any?,
    private val bitmap: Bitmap,
    private val size: Int,
    private val transform: AvatarCropTransform,
) : (Any?) -> Any? {
    /**
     * The cast fails on any argument that is not a Float, including null; the captured values are
     * passed unchanged.
     */
    override fun invoke(p1: Any?): Any? {
        return `AvatarCropScreen$lambda$13`(
            enabled, onChange, bitmap, size, transform, p1 as Float
        )
    }
}
