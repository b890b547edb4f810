package com.belretix.selfmediastats.ui

/**
 * Taken by the ViewModel before a mutation, so badge tracking can compare against it afterwards.
 */
internal data class CreativeBadgeMutationSnapshot(
    val userId: String?,
    val ledgerId: String,
    val scope: CreativeBadgeStorageScope,
    val state: SelfMediaUiState,
    val presentation: CreativeBadgePresentation,
)
