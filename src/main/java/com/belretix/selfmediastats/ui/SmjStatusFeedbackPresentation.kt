package com.belretix.selfmediastats.ui

/**
 * As a data class, equal title and subtitle mean equal presentations.
 */
data class SmjStatusFeedbackPresentation(
    val title: String,
    val subtitle: String,
)
