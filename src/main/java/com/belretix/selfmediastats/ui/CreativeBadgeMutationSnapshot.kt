package com.belretix.selfmediastats.ui

/**
 * Private to this file, so only code here can build or read it.
 */
private data class CreativeBadgeMutationSnapshot(
    val userId: String?,
    val ledgerId: String,
    val scope: CreativeBadgeStorageScope,
    val state: SelfMediaUiState,
    val presentation: CreativeBadgePresentation,
)
