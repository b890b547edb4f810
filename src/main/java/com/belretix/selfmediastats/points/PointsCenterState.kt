/*
 * Pure reducers that each return a modified copy of PointsCenterUiState. A load or submission
 * starts by setting its busy flag and clearing the error. It then ends through pointsLoaded,
 * pointsActionCompleted or pointsActionFailed, each of which clears both busy flags.
 */
package com.belretix.selfmediastats.points

/**
 * Tasks whose code is outside this set are never shown or counted as claimable.
 */
val POINTS_CENTER_SUPPORTED_TASK_CODES: Set<String> = setOf(
    "dailyCheckIn",
    "profileCompleted",
    "accountMatrixCompleted",
    "firstImportCompleted",
    "firstDealCreated",
    "dealCreated",
)

val POINTS_CENTER_SUPPORTED_PRODUCT_IDS: Set<String> = setOf("pro_30d")

fun beginPointsLoad(state: PointsCenterUiState): PointsCenterUiState {
    return state.copy(
        isLoading = true,
        errorMessage = null,
    )
}

/**
 * Leaves actionMessage as it was, so a message from a finished action survives a reload.
 */
fun pointsLoaded(
    state: PointsCenterUiState,
    summary: PointsSummary,
): PointsCenterUiState {
    return state.copy(
        isLoading = false,
        isSubmitting = false,
        hasLoaded = true,
        summary = summary,
        errorMessage = null,
    )
}

/**
 * Clearing actionMessage keeps an earlier success message from showing during the new submission.
 */
fun beginPointsSubmission(state: PointsCenterUiState): PointsCenterUiState {
    return state.copy(
        isSubmitting = true,
        errorMessage = null,
        actionMessage = null,
    )
}

fun pointsActionCompleted(
    state: PointsCenterUiState,
    summary: PointsSummary,
    message: String,
): PointsCenterUiState {
    return state.copy(
        isLoading = false,
        isSubmitting = false,
        hasLoaded = true,
        summary = summary,
        errorMessage = null,
        actionMessage = message,
    )
}

/**
 * Keeps the previous summary and hasLoaded, so the data already shown stays in place beside the
 * error.
 */
fun pointsActionFailed(
    state: PointsCenterUiState,
    message: String,
): PointsCenterUiState {
    return state.copy(
        isLoading = false,
        isSubmitting = false,
        errorMessage = message,
    )
}
