/*
 * Encodes the current crop of a loaded bitmap into an ImportedAvatar and passes it to an upload
 * callback, which navigates back on success. Errors from encoding or upload become a message in
 * the shared error state. The saving flag is cleared after every outcome, including cancellation.
 */
package com.belretix.selfmediastats.ui

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.accountcloud.AvatarCropTransform
import com.belretix.selfmediastats.accountcloud.AvatarImageImporter
import com.belretix.selfmediastats.accountcloud.ImportedAvatar
import java.util.concurrent.CancellationException

private suspend fun uploadAvatarCrop(
    importer: AvatarImageImporter,
    loadedBitmap: Bitmap,
    currentTransform: AvatarCropTransform,
    viewportSize: Int,
    onUpload: suspend (ImportedAvatar) -> Result<Unit>,
    onBack: () -> Unit,
    errorMessage: MutableState<String?>,
    isSaving: MutableState<Boolean>,
) {
    try {
        val imported = importer.encodeCrop(
            loadedBitmap,
            currentTransform,
            viewportSize,
        )
        // The upload reports failure through its Result instead of throwing, so both failure paths
        // produce the same message.
        onUpload(imported)
            .onSuccess { onBack() }
            .onFailure { errorMessage.value = it.avatarCropMessage(false) }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (throwable: Throwable) {
        errorMessage.value = throwable.avatarCropMessage(false)
    } finally {
        isSaving.value = false
    }
}
