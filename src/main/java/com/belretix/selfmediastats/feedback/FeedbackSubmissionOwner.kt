/*
 * Identifies who started a submission; both user id and account generation must match.
 */
package com.belretix.selfmediastats.feedback

internal data class FeedbackSubmissionOwner(
    val userId: String,
    val accountGeneration: Long,
)
