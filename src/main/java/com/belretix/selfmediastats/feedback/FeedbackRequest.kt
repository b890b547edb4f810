/*
 * Carries the feedback type, content, contact and app version to be submitted.
 */
package com.belretix.selfmediastats.feedback

data class FeedbackRequest(
    val type: String,
    val content: String,
    val contact: String,
    val appVersion: String,
)
