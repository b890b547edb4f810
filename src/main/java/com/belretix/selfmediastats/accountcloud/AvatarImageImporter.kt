package com.belretix.selfmediastats.accountcloud

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a picked image and encodes the square avatar that is uploaded: a JPEG of at most
 * [OUTPUT_SIZE] pixels a side, with a local copy under filesDir for the preview.
 */
class AvatarImageImporter(private val context: Context) {
    /**
     * The whole picture, cropped to its centre square as the crop screen opens it.
     */
    suspend fun import(uri: Uri): ImportedAvatar {
        val source = loadCropSource(uri)
        return try {
            encodeCrop(source, AvatarCropTransform(AvatarCropGeometry.minimumScale(source.width, source.height, OUTPUT_SIZE)), OUTPUT_SIZE)
        } finally {
            source.recycle()
        }
    }

    /**
     * Decodes the picked image, sampled down so its longer side stays near [MAX_SOURCE_EDGE].
     */
    suspend fun loadCropSource(uri: Uri): Bitmap = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SOURCE_EDGE) sampleSize *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: error("无法读取所选图片")
    }

    /**
     * Encodes what the viewport shows for [transform] on [bitmap].
     */
    suspend fun encodeCrop(bitmap: Bitmap, transform: AvatarCropTransform, viewportSize: Int): ImportedAvatar =
        importCropped(bitmap, AvatarCropGeometry.sourceRect(bitmap.width, bitmap.height, viewportSize, transform))

    suspend fun importCropped(source: Bitmap, bounds: AvatarSourceRect): ImportedAvatar = withContext(Dispatchers.Default) {
        val left = bounds.left.roundToInt().coerceIn(0, source.width - 1)
        val top = bounds.top.roundToInt().coerceIn(0, source.height - 1)
        val side = bounds.width.roundToInt().coerceIn(1, minOf(source.width - left, source.height - top))
        val square = Bitmap.createBitmap(source, left, top, side, side)
        val scaled = if (side > OUTPUT_SIZE) Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true) else square
        val bytes = ByteArrayOutputStream().use { output ->
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)
            output.toByteArray()
        }
        if (scaled !== square) scaled.recycle()
        if (square !== source) square.recycle()
        val preview = withContext(Dispatchers.IO) {
            File(context.filesDir, "avatar-preview.jpg").apply { writeBytes(bytes) }
        }
        ImportedAvatar(bytes = bytes, mimeType = "image/jpeg", previewUri = Uri.fromFile(preview).toString())
    }

    private companion object {
        const val OUTPUT_SIZE = 512
        const val MAX_SOURCE_EDGE = 2048
        const val JPEG_QUALITY = 90
    }
}
