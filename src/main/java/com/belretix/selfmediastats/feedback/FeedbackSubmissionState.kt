/*
 * Submission is idle, submitting on behalf of a specific owner, or failed with a message.
 */
package com.belretix.selfmediastats.feedback

internal sealed interface FeedbackSubmissionState {
    data object Idle : FeedbackSubmissionState
    data class Submitting(val owner: FeedbackSubmissionOwner) : FeedbackSubmissionState
    data class Error(val message: String) : FeedbackSubmissionState
}
