/*
 * Carries imported avatar image bytes with their MIME type and a preview URI.
 */
package com.belretix.selfmediastats.accountcloud

data class ImportedAvatar(
    val bytes: ByteArray,
    val mimeType: String,
    val previewUri: String,
)
