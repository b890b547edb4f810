/*
 * Recycles the held bitmap when its Compose DisposableEffect is disposed; a null bitmap is
 * ignored.
 */
package com.belretix.selfmediastats.ui

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult

class AvatarCropBitmapDisposable(private val currentBitmap: Bitmap?) : DisposableEffectResult {
    override fun dispose() {
        currentBitmap?.let {
            // Bitmaps that are already recycled are skipped.
            if (!it.isRecycled) it.recycle()
        }
    }
}
