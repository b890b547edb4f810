/*
 * Pure helpers that keep feedback submission state tied to its owner. A result applies only when
 * the owner that started it equals the current owner, and a submission in flight falls back to
 * Idle once the owner changes.
 */
package com.belretix.selfmediastats.feedback

internal fun FeedbackSubmissionState.isSubmitting(): Boolean = this is FeedbackSubmissionState.Submitting

internal fun shouldApplyFeedbackSubmissionResult(
    startedOwner: FeedbackSubmissionOwner,
    currentOwner: FeedbackSubmissionOwner?,
): Boolean = startedOwner == currentOwner

internal fun shouldResetFeedbackDraft(
    previousOwnerUserId: String?,
    currentUserId: String?,
): Boolean {
    val previous = previousOwnerUserId?.takeIf { it.isNotBlank() }
    val current = currentUserId?.takeIf { it.isNotBlank() }
    // Null and blank ids count as unknown. For example, "a" to "b" resets the draft, while null or
    // blank to "b" keeps it.
    return previous != null && current != null && previous != current
}

internal fun feedbackSubmissionAfterOwnerChange(
    state: FeedbackSubmissionState,
    currentOwner: FeedbackSubmissionOwner?,
): FeedbackSubmissionState {
    // A Submitting state whose owner no longer matches becomes Idle. Idle and Error states pass
    // through unchanged.
    return if (state is FeedbackSubmissionState.Submitting &&
        !shouldApplyFeedbackSubmissionResult(state.owner, currentOwner)
    ) {
        FeedbackSubmissionState.Idle
    } else {
        state
    }
}
