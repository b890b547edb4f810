package com.belretix.selfmediastats.ui

/**
 * As a data class, equal title and message mean equal presentations.
 */
data class SmjStatusFeedbackPresentation(
    val title: String,
    val message: String,
)
