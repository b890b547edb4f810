/*
 * Immutable snapshot of the default login screen: current auth step, terms acceptance, agreement
 * prompt, pending protected action and per-field messages.
 */
package com.belretix.selfmediastats.ui

/**
 * Defaults give a fresh entry screen with terms unaccepted, nothing pending and no messages.
 */
internal data class DefaultLoginUiState(
    val step: DefaultAuthStep = DefaultAuthStep.Entry,
    val termsAccepted: Boolean = false,
    val agreementPromptVisible: Boolean = false,
    val agreementFeedbackVersion: Int = 0,
    val pendingProtectedAction: PendingProtectedAction? = null,
    val oneClickFallbackVisible: Boolean = false,
    val entryMessage: String? = null,
    val phoneMessage: String? = null,
    val passwordMessage: String? = null
)
